/*
 * Decides at launch whether the player is already signed in and, if not, shows a sign-in form. A
 * file named playerInfo.txt in the app's cache directory marks a signed-in player: when it exists,
 * MainScreen starts at once. Otherwise the form is set up with fonts, logos and buttons to
 * register, recover the password or enter. Entering first validates both fields locally, then a
 * background task sends them to the login endpoint and reads one line of reply. From a JSON reply
 * with a "Player" array it takes the player ID and writes it to that file before starting
 * MainScreen, so the next launch skips the form.
 */
package com.solrato.juegodelosdetectives;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.solrato.juegodelosdetectives.requires.connections;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	
	/**
	 * Filled from the form when Enter is pressed and read by the background task to build the
	 * login URL, so they must be set before the task runs. After a successful reply, PLAYERNAME is
	 * replaced by the name the server returns.
	 */
	private String PLAYERNAME;
	private String PLAYERPASS;
	private String PLAYERID;

	
	  public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	  }
	  
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }

	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.login);
	    
	    
	    //Permite operaciones de red y de disco en el hilo principal
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	        // permitAll lifts every thread check. The policy is replaced only when SDK_INT is
	        // above the Gingerbread code.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	      }
	    
    Log.e("PENDIENTE", "********* LOG *********");


	//Fuentes
 	final Typeface Tondu = Typeface.createFromAsset(getAssets(), "fonts/Tondu.ttf");
	final Typeface Capsuula = Typeface.createFromAsset(getAssets(), "fonts/Capsuula.ttf");
	    
	    
    //Buscamos el archivo
    File FILE_NAME = new File(getCacheDir(), "playerInfo.txt");
    Log.e("LOGIN","Buscando archivo con información del jugador");

    //Si el archivo ya existe, significa que el usuario ha iniciado sesión y se iniciará el MainScreen, si no existe, tendrá que registrarse
    
    if (FILE_NAME.exists()){
    	
    Log.e("LOGIN", "Archivo encontrado, iniciando juego " + FILE_NAME);

    Intent MAINSCREEN = new Intent(this, MainScreen.class);
    // The form widgets are set up only in the else branch, so when the file exists the login
    // layout is left unfilled.
    startActivity(MAINSCREEN);
    
    }
    
    else {
    	
    	Log.e("LOGIN", "Archivo no encontrado, el jugador necesita identificarse");
    	
    	//LOS JUGADORES QUE TODAVÍA NO HAN INICIADO SESIÓN DEBERÁN ACCEDER AL SIGUIENTE FORMULARIO:

        //Cargamos los logotipos
        
    	try {
    	// Both logos are decoded from assets. An IOException on either is printed and the form is
    	// still built; only the images from the failing one onward are skipped.
    	InputStream SolraTo = getAssets().open("images/SOLRATO-light.png");
    	Bitmap prodImage = BitmapFactory.decodeStream(SolraTo);
    	ImageButton SOLRATO = (ImageButton) findViewById(R.id.login_solrato);
    	SOLRATO.setImageBitmap(prodImage);
    	
    	InputStream Logotype = getAssets().open("images/LOGOTYPE-light.png");
    	Bitmap logoImage = BitmapFactory.decodeStream(Logotype);
    	ImageView LOGOTYPE = (ImageView) findViewById(R.id.login_Logotype);
    	LOGOTYPE.setImageBitmap(logoImage);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	    	
    	//NOMBRE del jugador
    	TextView PLAYER_NAME_TEXT = (TextView) findViewById(R.id.playerNameText);
    	PLAYER_NAME_TEXT.setTypeface(Capsuula);
    	    	
    	final EditText PLAYER_NAME = (EditText) findViewById(R.id.playerName);
    	PLAYER_NAME.setTypeface(Capsuula);
    		
    	//PASS del jugador   	
    	TextView PLAYER_PASS_TEXT = (TextView) findViewById(R.id.playerPassText);
    	PLAYER_PASS_TEXT.setTypeface(Capsuula);
    	
    	final EditText PLAYER_PASS = (EditText) findViewById(R.id.playerPass);
    	PLAYER_PASS.setTypeface(Capsuula);

    	
    	//BOTÓN para REGISTRO
    	Button REGISTER = (Button) findViewById(R.id.button_Register);
    	REGISTER.setTypeface(Tondu);
		REGISTER.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ACTIVITY = new Intent(Login.this, LoginRegister.class);
				startActivity(ACTIVITY);
			}
    	});
    	
    	//BOTÓN para RECUPERAR CONTRASEÑA
    	Button FORGETPASS = (Button) findViewById(R.id.button_ForgetPass);
    	FORGETPASS.setTypeface(Capsuula);
		FORGETPASS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ACTIVITY = new Intent(Login.this, LoginPass.class);
				startActivity(ACTIVITY);
			}
    	});
    	

    	//BOTON para ENTRAR
    	Button ENTER = (Button) findViewById(R.id.button_Enter);
    	ENTER.setTypeface(Tondu);
		ENTER.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PLAYERNAME = PLAYER_NAME.getText().toString();
				PLAYERPASS = PLAYER_PASS.getText().toString();

				// Checks run in order and the first match wins: both fields empty, name empty,
				// password empty, space in the name, space in the password. For example, name ""
				// with password "abc" gives the missing-name message, and name "ana" with password
				// "a b" gives the password-spaces message.
				if (PLAYERNAME.equals("") && PLAYERPASS.equals("")){
					
					Toast.makeText( getApplicationContext(), 
							"Debes rellenar todos los campos",
							Toast.LENGTH_SHORT).show();
					
					Log.e("LOGIN", "Los campos del formulario están vacíos");

				}
				
				else if (PLAYERNAME.equals("")){
					
					Toast.makeText( getApplicationContext(), 
							"Debes indicar tu nombre de jugador",
							Toast.LENGTH_SHORT).show();
					
					Log.e("LOGIN", "No se indicó el nombre del jugador");

				}
				
				else if (PLAYERPASS.equals("")){
					
					Toast.makeText( getApplicationContext(), 
							"Debes indicar tu contraseña",
							Toast.LENGTH_SHORT).show();
					
					Log.e("LOGIN", "No se indicó contraseña");

				}
				
				else if (PLAYERNAME.contains(" ")){
					
					Toast.makeText( getApplicationContext(), 
							"El nombre del jugador no puede contener espacios",
							Toast.LENGTH_SHORT).show();
					
					Log.e("LOGIN", "No se indicó contraseña");
					
				}
				
				else if (PLAYERPASS.contains(" ")){
					
					Toast.makeText( getApplicationContext(), 
							"La contraseña no puede contener espacios",
							Toast.LENGTH_SHORT).show();
					
					Log.e("LOGIN", "No se indicó contraseña");
					
				}
				
				else {
					
					// The request URL is built from the PLAYERNAME and PLAYERPASS fields set just
					// above.
					new asyncConnection().execute(PLAYERNAME, PLAYERPASS);
					
				}
			}
		});
}

}
	
    /**
     * Clears the stored credentials and player ID.
     */
    public void onDestroyView(){
    	
    super.onDestroy();
    		
    PLAYERNAME = null;
    PLAYERPASS = null;
    PLAYERID = null;
	
    }	

class asyncConnection extends AsyncTask<String,String,String>{
	
	/**
	 * Each task gets its own dialog. onPostExecute dismisses it on the error path, the
	 * JSON-failure path and the success path.
	 */
	private ProgressDialog ALERT = new ProgressDialog(Login.this);
	private URL LOGIN_URL;
	private JSONObject JSON;
	private JSONArray JSON_ARRAY;
	private JSONObject JSON_OBJECT;
	/**
	 * Stays null if the request throws, and onPostExecute treats that the same as an "error"
	 * reply.
	 */
	private String RESULT_CONNECTION;
	
	protected void onPreExecute(){
		ALERT.setMessage("Verificando datos...");
		ALERT.setIndeterminate(false);
		ALERT.setCancelable(false);
		ALERT.show();
		
	}
	
	protected String doInBackground(String... params) {
		
		try {
		
        connections apiUrls = new connections();
		// Both values are URL-encoded as UTF-8, so a name such as "a&b" is sent as "a%26b" and
		// does not split the query string.
		LOGIN_URL = new URL(apiUrls.LOGIN + "&player=" + URLEncoder.encode(PLAYERNAME, "UTF-8") + "&pass=" + URLEncoder.encode(PLAYERPASS, "UTF-8"));
		URLConnection connection = LOGIN_URL.openConnection();
        BufferedReader buffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        // Only the first line of the response is kept, so the whole reply is expected on one line.
        RESULT_CONNECTION = buffer.readLine();
        buffer.close();
		
		} catch (MalformedURLException e) {			
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	
	return RESULT_CONNECTION;
	
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// A null result and the literal "error" both show the wrong-credentials message.
		if (result == null || result.equals("error")){		
			Toast.makeText( getApplicationContext(), 
					"Los datos que has introducido no son correctos",
					Toast.LENGTH_SHORT).show();
			Log.e("LOGIN", "Datos incorrectos");
			ALERT.dismiss();
			
		}
		else{
		
        try {
        
        // The reply must be a JSON object whose "Player" array holds the player as its first
        // element, with "ID" and "name" fields. Any other shape raises JSONException, which shows
        // the connection-error message.
        JSON = new JSONObject(result);
        JSON_ARRAY = JSON.getJSONArray("Player");
        JSON_OBJECT = JSON_ARRAY.getJSONObject(0);
        
        if (JSON_OBJECT == null){
			Toast.makeText( getApplicationContext(), 
					"Error de conexión, inténtalo de nuevo",
					Toast.LENGTH_SHORT).show();
			Log.e("LOGIN", "Error al intentar conectar con la API");
		}
		else {		
	       
	        //Guardamos el ID del jugador:
			PLAYERID = JSON_OBJECT.getString("ID");
			PLAYERNAME = JSON_OBJECT.getString("name");
			
	        File FILE_NAME = new File(getCacheDir(), "playerInfo.txt");
	        // Creating the writer replaces any earlier content of the file.
	        FileWriter FILE = new FileWriter(FILE_NAME);
	        
	        try {
	        	// Only the ID is written. The existence of this file is what onCreate checks on
	        	// the next launch.
	        	FILE.write(PLAYERID);
	       
			}finally {      
				// This block flushes and closes the file and starts MainScreen whether or not the
				// write above completed.
				Log.e("LOGIN", "Se guardó el archivo " + FILE_NAME);
			    FILE.flush();
			    FILE.close();

			    Intent MAINSCREEN = new Intent(getApplication(), MainScreen.class);
				startActivity(MAINSCREEN);
				
			    Log.e("PENDIENTE", "Iniciando actividad MainScreen...");
				ALERT.dismiss();
			}       
		}
        
        } catch (JSONException e) {
	       
		e.printStackTrace();
		Toast.makeText( getApplicationContext(), 
				"Error de conexión, inténtalo de nuevo",
				Toast.LENGTH_SHORT).show();
		ALERT.dismiss();
	    
        } catch (FileNotFoundException e){
        	
		e.printStackTrace();
		
        } catch (IOException e) {
        e.printStackTrace();
        }
		}
	}
}
}
