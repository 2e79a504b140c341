package com.soldaro.BreakTheRoad;

/** Result of an accepted challenge race, shown as AfterRacing shows it. */
public class OkAfterRacing extends AfterRacing {
}
