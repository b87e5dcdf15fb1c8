/*
 * Registration screen for a new player. onCreate applies fonts to the form and its two buttons.
 * The register button copies the four inputs into fields, validates them one check at a time, and
 * on success starts API_CONNECTION. That task shows a blocking progress dialog and sends the name,
 * first password and email in a background request. It reads one line of reply and, on the UI
 * thread, turns that reply into an error toast or into a success toast plus a jump to Login. The
 * fields are the only channel from the click handler to the background task, so they must be set
 * before execute is called.
 */
package com.solrato.juegodelosdetectives;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrato.juegodelosdetectives.requires.connections;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Pantalla de registro de un nuevo jugador.
 */
public class LoginRegister extends Activity {

    /**
     * Written by the register click handler on the UI thread and read by
     * API_CONNECTION.doInBackground on a worker thread; the second password is used only for the
     * match check and is never sent.
     */
    private String PLAYER_NAME,PLAYER_PASS1,PLAYER_PASS2,PLAYER_EMAIL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        
        // Set up the register form.
        setContentView(R.layout.login_register);
        
        /*******Declaración de todos los views**********/
        Typeface Tondu = Typeface.createFromAsset(getAssets(), "fonts/Tondu.ttf");
    	// Tondu is applied to the two buttons and Capsuula to every label and input field.
    	Typeface Capsuula = Typeface.createFromAsset(getAssets(), "fonts/Capsuula.ttf");
    	
        
       EditText PLAYERNAME = (EditText) findViewById(R.id.playerName_Register);
       PLAYERNAME.setTypeface(Capsuula);

       TextView PLAYERNAME_TEXT = (TextView) findViewById(R.id.playerName_RegisterText);
       PLAYERNAME_TEXT.setTypeface(Capsuula);
       

       
       EditText PLAYERPASS1= (EditText) findViewById(R.id.playerPass1_Register);
       PLAYERPASS1.setTypeface(Capsuula);

       TextView PLAYERPASS1_TEXT = (TextView) findViewById(R.id.playerPass1_RegisterText);
       PLAYERPASS1_TEXT.setTypeface(Capsuula);
       

       
       

       
       TextView PLAYERPASS2_TEXT = (TextView) findViewById(R.id.playerPass2_RegisterText);
       PLAYERPASS2_TEXT.setTypeface(Capsuula);
       
       EditText PLAYERPASS2 = (EditText) findViewById(R.id.playerPass2_Register);
       PLAYERPASS2.setTypeface(Capsuula);
       

       
       TextView PLAYEREMAIL_TEXT = (TextView) findViewById(R.id.playerEmail_RegisterText);
       PLAYEREMAIL_TEXT.setTypeface(Capsuula);
       
       
       EditText PLAYEREMAIL = (EditText) findViewById(R.id.playerEmail_Register);
       PLAYEREMAIL.setTypeface(Capsuula);
       
      
       
      /*BOTON BACK*/
       Button BACK = (Button) findViewById(R.id.button_Back_Register);
       BACK.setTypeface(Tondu);
       

       // Back opens Login with a plain new intent; this activity is not finished here.
       BACK.setOnClickListener(new View.OnClickListener() {
			
		public void onClick(View v) {
			Intent ACTIVITY = new Intent(LoginRegister.this, Login.class);
        	startActivity(ACTIVITY);
			
		}
});

/*BOTON REGISTER*/
       Button REGISTER= (Button) findViewById(R.id.button_Register);
       REGISTER.setTypeface(Tondu);
       REGISTER.setOnClickListener(new View.OnClickListener() {
			
		public void onClick(View v) {
			// Inputs are read at click time, so each press validates and sends the current
			// contents; nothing is trimmed, so a value made only of spaces does not count as
			// empty.
			PLAYER_NAME	=PLAYERNAME.getText().toString();
			PLAYER_PASS1 =PLAYERPASS1.getText().toString();
			PLAYER_PASS2 =PLAYERPASS2.getText().toString();
			PLAYER_EMAIL	=PLAYEREMAIL.getText().toString();

			
			
        // Muestra los errores secuencialmente, empezando por el nombre de jugador 

     //se hacen validaciones de formulario. Si vienen vacios se muestra mensaje al usuario
        if(PLAYER_NAME.equals("")){
        	// Checks run in order and only the first failing one shows a toast. After a non-empty
        	// name, the next branch admits only a non-empty first password (its second clause then
        	// always holds), and an empty first password falls to the final toast asking for a
        	// password.
        	Toast.makeText(getApplicationContext(), "Debes indicar un nombre de jugador", Toast.LENGTH_SHORT).show();
        }else if (!PLAYER_PASS1.equals("") && (!PLAYER_PASS1.equals("") || !PLAYER_PASS2.equals(""))){
        	// Reached only with a non-empty first password. For example, passwords x1 and x2 stop
        	// at the mismatch toast even with an empty email, because the mismatch is checked
        	// before the email.
        	if (PLAYER_PASS2.equals("")){
        		Toast.makeText(getApplicationContext(), "Repite la contraseña", Toast.LENGTH_SHORT).show();
        	}else if (!PLAYER_PASS1.equals(PLAYER_PASS2)){
        		Toast.makeText(getApplicationContext(), "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
        	}else if (PLAYER_EMAIL.equals("")){
        		Toast.makeText(getApplicationContext(), "Debes indicar una dirección de correo electrónico", Toast.LENGTH_SHORT).show();
        	}else if (PLAYER_NAME.contains(" ")){//si contiene espacios
                Toast.makeText(getApplicationContext(), "El nombre del jugador no puede contener espacios", Toast.LENGTH_SHORT).show();
                Log.e("LOGIN","No se indicó contraseña");
            }else if (PLAYER_PASS1.contains(" ")){//si contiene espacios
                Toast.makeText(getApplicationContext(), "La contraseña no puede contener espacios", Toast.LENGTH_SHORT).show();
                Log.e("LOGIN","No se indicó contraseña");
            }else if (PLAYER_EMAIL.contains(" ")) {
            	Toast.makeText(getApplicationContext(), "El email no puede contener espacios", Toast.LENGTH_SHORT).show();
                Log.e("LOGIN","No se indicó contraseña");
        	}else {
			
			// Runs only when every check passed; each press needs a new task instance because an
			// AsyncTask can be executed only once.
			new API_CONNECTION().execute();

        		}
        	}else{
        		// Reached whenever the first password is empty, whatever the second one holds.
        		Toast.makeText(getApplicationContext(), "Debes indicar una contraseña", Toast.LENGTH_SHORT).show();
        	}
		}
});
    }
 
    public void onDestroyView() {
        super.onDestroy();
        PLAYER_NAME=null;
        PLAYER_PASS1=null;    
        PLAYER_PASS2=null;    
        PLAYER_EMAIL =null;  
        
      }
   
    
    
    
    
    
    
    
    /**
     * The String result is the first line of the server reply, handed from doInBackground to
     * onPostExecute.
     */
    class API_CONNECTION extends AsyncTask<String, String, String> {
    	private String RESULT_CONNECTION; 
    	/**
    	 * Created when the task is constructed in the click handler and tied to this activity;
    	 * shown in onPreExecute and dismissed in each onPostExecute branch.
    	 */
    	private ProgressDialog ALERT = new ProgressDialog(LoginRegister.this);
    		@Override
    	    protected void onPreExecute() {
	    			ALERT.setMessage("Registrando jugador...");
	    			ALERT.setIndeterminate(false);
	    			// Not cancelable, so the user cannot dismiss it while the request runs.
	    			ALERT.setCancelable(false);
	    			ALERT.show();
    		}

    	    @Override
    	    protected String doInBackground(String... params) {
    	    //Instancio el constructor de la clase connections y se la asigno al objeto apiUrls
    	    connections apiUrls = new connections();
    	    	try{
    	    		// Name, first password and email are appended as typed, as the player, pass
    	    		// and email parameters after the REGISTER value.
    	    		URL REGISTER_URL= new URL( apiUrls.REGISTER + "&player=" + PLAYER_NAME + "&pass=" + PLAYER_PASS1 + "&email=" + PLAYER_EMAIL );    	    		
    	    		URLConnection connection = REGISTER_URL.openConnection();
    	    		BufferedReader  buffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
    	    		// Only the first line of the response body is read; anything after it is
    	    		// ignored.
    	    		RESULT_CONNECTION = buffer.readLine();
    	    		buffer.close();
    	        }   		catch (MalformedURLException e){
    			e.printStackTrace();
    		}   		catch (IOException e){
    			e.printStackTrace();
    		}
    		// If building the URL or reading throws, the trace is printed and the field is
    		// returned unchanged, which is null on a fresh task.
    		return RESULT_CONNECTION;
    	    }

    	    @Override
    	    protected void onPostExecute(final String result) {
    	        super.onPostExecute(result);
    	        //El server responde si se registro correctamente el jugador o hubo algun error cruzando datos
    	        if (result.equals("error")) {
    	        	//error
    	        	ALERT.dismiss();
    	        	// An exact reply of "error" means the chosen name or email is already taken.
    	        	Toast.makeText(getApplicationContext(), "El nombre del jugador o email que seleccionaste, ya está escogido. Indica otro", Toast.LENGTH_SHORT).show();

    	        }else if (result.equals("error email")){
    	        	//error
    	        	ALERT.dismiss();
    	        	// An exact reply of "error email" means the server rejected the email address.
    	        	Toast.makeText(getApplicationContext(), "Email inválido", Toast.LENGTH_SHORT).show();

    	        }else{
    	        	ALERT.dismiss();
    	        	// Any other reply counts as success: it is shown as is, and Login is opened.
    	        	Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
    				Intent LOGIN = new Intent(LoginRegister.this, Login.class);
	            	startActivity(LOGIN);
    	        }

    	      }

    	    }

	}
