package com.soldaro.BreakTheRoad;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.soldaro.BreakTheRoad.library.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VsRank extends ListActivity {

    // Progress Dialog
    private ProgressDialog pDialog;

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();

    /**
     * The list is filled on the background thread in doInBackground and read by the adapter in
     * onPostExecute. Each row map must use the keys bound in the adapter.
     */
    ArrayList<HashMap<String, String>> productsList;
    
    Button ok;

    // url to get all products list
    private static String url_all_products = "http://racing-server.example/vsList.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PRODUCTS = "products";
    private static final String TAG_PID = "id";
    private static final String TAG_RECORD = "record";

    // products JSONArray
    JSONArray products = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        ok = (Button)findViewById(R.id.ok);
        
        // Hashmap for ListView
        productsList = new ArrayList<HashMap<String, String>>();

        // Loading products in Background Thread
        new LoadProducts().execute();

        // Get listview
        ListView lv = getListView();

        // on selecting single item
        // launching other car info screen
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
  
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	
            	// Values are read back from the row views, so R.id.id and R.id.name must stay
            	// bound in the adapter.
            	String pid = ((TextView) view.findViewById(R.id.id)).getText().toString();
            	String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
                
            	Intent in = new Intent(getApplicationContext(), OtherCarInfo.class);
                in.putExtra("id",pid);
                in.putExtra("name",name);
                
                startActivityForResult(in, 100);
                
            }
        });
    	
    	ok.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View arg0) {
    			finish();
    		}
    	});    	
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The check is on the result code, not the request code. When OtherCarInfo returns 100,
        // this screen restarts itself with the same intent to reload the list.
        if(resultCode == 100){
        	Intent intent = getIntent();
        	finish();
            startActivity(intent);
        }
        
    }  
    
    class LoadProducts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(VsRank.this);
            pDialog.setMessage("Loading Record list. Please wait...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it,
            // including when the request yields no rows.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        // getting All products from url
        protected String doInBackground(String... args) {
       
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);

            // Check your log cat for JSON reponse
            Log.d("All Products: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // Any other value leaves the list empty. A JSONException partway through the array
                // keeps the rows parsed so far.
                if (success == 1) {
                    // products found
                    // Getting Array of products
                    products = json.getJSONArray(TAG_PRODUCTS);

                    // looping through All products
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);

                        // Storing each json item in variable
                        String id = c.getString(TAG_PID);
                        String name = c.getString("name");
                        // For example, win 3, lose 1 and point 10 give "3승  1패  10pt".
                        String record = c.getString("win") + "승  " + c.getString("lose") + "패  " + c.getString("point") + "pt";
                        String rank = c.getString("vs_rank");

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_PID, id);
                        map.put("record", record);
                        map.put("name", name);
                        map.put("rank", rank);
                        
                        // adding HashList to ArrayList
                        productsList.add(map);
                    }
                } 
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The return value is unused, because onPostExecute reads productsList instead.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            
            runOnUiThread(new Runnable() {
                // onPostExecute already runs on the UI thread, so this runnable executes
                // immediately. The key array and the view id array must stay in the same order,
                // because each key fills the view at the same position.
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                      ListAdapter adapter = new SimpleAdapter(
                            VsRank.this, productsList,
                            R.layout.list_item1, new String[] { TAG_PID,
                            		"name", "record", "rank" },
                            new int[] { R.id.id, R.id.name, R.id.record, R.id.rank });
                    // updating listview
                    setListAdapter(adapter);
                }
                
            });
            
        }
    }
}
