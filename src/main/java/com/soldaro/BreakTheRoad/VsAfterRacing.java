package com.soldaro.BreakTheRoad;

/** Result of a challenge race, shown as AfterRacing shows it. */
public class VsAfterRacing extends AfterRacing {
}
