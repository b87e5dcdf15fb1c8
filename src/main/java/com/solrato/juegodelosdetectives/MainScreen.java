/*
 * Hosts the main tabbed screen. onCreate loads the two fonts and stores the header views in static
 * fields, starts PLAYERDATA_CONNECTION to fill the header, and registers six fragment tabs in a
 * FragmentTabHost. Those statics are shared state for the fragments; Profile, for instance, reads
 * Tondu, Capsuula, INFO_SCREENTITLE and PLAYER_ID from here, so fonts and title are assigned
 * before any tab is added. The background task reads the player id from the cache file
 * playerInfo.txt, fetches the name and points as JSON, and stores them in static fields that
 * onPostExecute then writes into the header.
 */
package com.solrato.juegodelosdetectives;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.solrato.juegodelosdetectives.requires.JSONParser;
import com.solrato.juegodelosdetectives.requires.connections;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/* Pantalla donde están las tabs de historias,ranking,etc */
	
public class MainScreen extends FragmentActivity {
	
	/**
	 * view globals.
	 */
    public static Typeface Tondu,Capsuula;
    public TextView INFO_PLAYERNAME;
    public static TextView INFO_PLAYERPOINTS;
    /**
     * Shared title button: tab fragments such as Profile change its text and click listener, so
     * its behaviour depends on the last fragment that set it.
     */
    public static Button INFO_SCREENTITLE;
    public static FragmentTabHost TABHOST;
    /**
	 * Variables globals.
	 */
    public static String PLAYER_ID,PLAYER_NAME;
    /**
     * Set by PLAYERDATA_CONNECTION on its worker thread, then read on the UI thread in
     * onPostExecute and by fragments; PLAYER_ID is what Profile sends as the player parameter.
     */
    public static Integer PLAYER_POINTS;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainscreen);
        
        /*******Declaración global de todos los views**********/
        /**Fuentes**/
        Tondu = Typeface.createFromAsset(getAssets(), "fonts/Tondu.ttf");
    	Capsuula = Typeface.createFromAsset(getAssets(), "fonts/Capsuula.ttf");
    	
        /**Información del jugador**/
        INFO_PLAYERNAME = (TextView) findViewById(R.id.playerName);
        INFO_PLAYERNAME.setTypeface(Tondu);
        // Both header views must be found before the task starts, because its onPreExecute writes
        // to them right away.
        INFO_PLAYERPOINTS = (TextView) findViewById(R.id.playerPoints);
        INFO_PLAYERPOINTS.setTypeface(Capsuula);                
        //Obtengo el nombre de jugador y puntos en segundo plano y los asigno a los objetos
        new PLAYERDATA_CONNECTION().execute();                     

        /**Título de la pantalla**/
        INFO_SCREENTITLE= (Button) findViewById(R.id.screenTitle);
        INFO_SCREENTITLE.setTypeface(Tondu);

        /**************************/
        /*****CONFIGURACION TAB****/
        /**************************/

		TABHOST = (FragmentTabHost) findViewById(android.R.id.tabhost);   
        // realtabcontent is the container that receives the selected tab's fragment; setup must
        // run before any addTab call.
        TABHOST.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

  	    //Carga historias
		TABHOST.addTab(TABHOST.newTabSpec("stories").setIndicator("",getResources().getDrawable(R.drawable.icon_stories)), Stories.class, null);
		//Carga favoritos propios
		TABHOST.addTab(TABHOST.newTabSpec("favorites").setIndicator("",getResources().getDrawable(R.drawable.icon_favorites)), Favorites.class, null);
		//Carga ranking
		TABHOST.addTab(TABHOST.newTabSpec("ranking").setIndicator("",getResources().getDrawable(R.drawable.icon_ranking)), Ranking.class, null);
  		//Carga perfil jugador
		TABHOST.addTab(TABHOST.newTabSpec("player").setIndicator("",getResources().getDrawable(R.drawable.icon_player)), Profile.class, null);
  		//Carga instrucciones
		TABHOST.addTab(TABHOST.newTabSpec("instructions").setIndicator("",getResources().getDrawable(R.drawable.icon_settings)), Instructions.class, null);
  		//Carga enviar historias
		TABHOST.addTab(TABHOST.newTabSpec("send").setIndicator("",getResources().getDrawable(R.drawable.icon_sendstories)), SendStories.class, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and opens a fresh MainScreen instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Log.e("EXIT", "Saliendo...");
        	Intent ACTIVITY = new Intent(MainScreen.this, MainScreen.class);
        	startActivity(ACTIVITY);
        return true;
        } 
        // Other keys return false without calling the superclass, so its default key handling is
        // skipped.
        return false;
    }
  
	
    /**
     * Resets every shared static to null, so fragments that read them afterwards see null.
     */
    public void onDestroyView() {
        super.onDestroy();
        TABHOST=null;
    	INFO_SCREENTITLE=null;
        INFO_PLAYERNAME=null;    
        INFO_PLAYERPOINTS=null;    
        PLAYER_ID =null;  
        PLAYER_NAME =null;  
        PLAYER_POINTS =null;  
        
      }
    
    /*Obtengo los datos del usuario logueado en background*/
  
    class PLAYERDATA_CONNECTION extends AsyncTask<String, String, String> {
  		@Override
  	    protected void onPreExecute() {
  			// Placeholder text is split across the two header views until the fetch completes.
  			INFO_PLAYERNAME.setText("CARGANDO");
			INFO_PLAYERPOINTS.setText("JUGADOR...");

  		}

  	    @Override
  	    protected String doInBackground(String... params) {
  	    	try {
		        // playerInfo.txt in the cache directory holds the player id on its first line;
		        // Profile deletes this file when the user logs out.
		        File FILE_NAME = new File(getCacheDir(), "playerInfo.txt");
		        FileReader FILEREADER= new FileReader(FILE_NAME);
		    	BufferedReader FILE = new BufferedReader(FILEREADER);
		        // If the file is missing or unreadable, the trace is printed and PLAYER_ID keeps
		        // its previous value, null on first launch, which still goes into the URL below.
		        PLAYER_ID =FILE.readLine();
		        FILE.close();
		    } catch(IOException e){
		        e.printStackTrace();
		    }
  	    	
  	    //Instancio el constructor de la clase connections y se la asigno al objeto apiUrls
  	    	
  	    	//URL para obtener datos del jugador
  	    	connections apiUrls = new connections();
  	    	// The id is appended as the player parameter after the INFO value.
  	    	String PLAYERINFO_URL= apiUrls.INFO + "&player=" + PLAYER_ID;

  	      	JSONParser jParser = new JSONParser();
        	JSONObject jsonFromUrl = jParser.getJSONFromUrl(PLAYERINFO_URL); 
        	
    	    // Expects an object with a PLAYER array and reads only its first element's NAME and
    	    // POINTS; a JSON error leaves the earlier values in place.
    	    try{
    	        // JSON representa el arreglo con los datos del jugador que devuelve el servidor
    	        JSONObject JSON_OBJECT = jsonFromUrl.getJSONArray("PLAYER").getJSONObject(0);
    	     // Almaceno los arreglos en las variables correspondientes
    	          
    	          PLAYER_NAME = JSON_OBJECT.getString("NAME");
    	          PLAYER_POINTS = JSON_OBJECT.getInt("POINTS");
    	          

    	        }catch(JSONException e) { 
      		  e.printStackTrace();
      	  		}

    	// The return value is unused; the data reaches onPostExecute through the static fields
    	// instead.
    	return null;
  	    }
  	  	   

  	    @Override
  	    protected void onPostExecute(String result) {
  	        INFO_PLAYERNAME.setText(PLAYER_NAME);
			// String concatenation turns an unset points value into the text null, for example
			// "null PUNTOS".
			INFO_PLAYERPOINTS.setText(PLAYER_POINTS+" PUNTOS");
  	    	
  	    }	
  	}
    
}
