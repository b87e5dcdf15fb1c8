/*
 * Screen that asks the server to recover a password by email. The Recover button checks that the
 * email is not empty and has no spaces. A background task then sends it, URL-encoded, to the
 * password endpoint and reads one line of reply. A null reply or "error" shows an invalid-email
 * message; any other reply is shown as a toast and the Login screen is started again.
 */
package com.solrato.juegodelosdetectives;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrato.juegodelosdetectives.requires.connections;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class LoginPass extends Activity {

	/**
	 * Set by the Recover click handler and read by the task to build the request URL.
	 */
	private String PLAYER_EMAIL;
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.login_pass);
	    
	    //Fuentes
	   final Typeface Tondu = Typeface.createFromAsset(getAssets(), "fonts/Tondu.ttf");
	   Typeface Capsuula = Typeface.createFromAsset(getAssets(), "fonts/Capsuula.ttf");
		
	    //Cargar Logotype
		try {
	    InputStream Logotype = getAssets().open("images/LOGOTYPE-light.png");
	    Bitmap logoImage = BitmapFactory.decodeStream(Logotype);
	    ImageView LOGOTYPE = (ImageView) findViewById(R.id.login_Recovery_Logotype);
	    LOGOTYPE.setImageBitmap(logoImage);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    //Introducir email
	    TextView EMAIL_TEXT = (TextView) findViewById(R.id.playerEmail_RecoveryText);
	    EMAIL_TEXT.setTypeface(Capsuula);
	    
	    final EditText EMAIL = (EditText) findViewById(R.id.playerEmail_Recovery);
	    EMAIL.setTypeface(Capsuula);
	    
	    //BOTÓN Volver al LOGIN
    	Button BACKLOGIN = (Button) findViewById(R.id.button_Recovery_back);
    	BACKLOGIN.setTypeface(Tondu);
    	BACKLOGIN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a new Login activity rather than closing this one.
				Intent ACTIVITY = new Intent(LoginPass.this, Login.class);
				startActivity(ACTIVITY);
			}
    	});
    	
	    //BOTÓN Recuperar Contraseña
    	Button RECOVERY = (Button) findViewById(R.id.button_Recovery);
    	RECOVERY.setTypeface(Tondu);
    	RECOVERY.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PLAYER_EMAIL = EMAIL.getText().toString();
				
				// Empty is checked before spaces, so "" gives the missing-email message and "a b"
				// gives the spaces message.
				if (PLAYER_EMAIL.equals("")){
					
					Toast.makeText( getApplicationContext(), 
							"Debes indicar una dirección de correo electrónico",
							Toast.LENGTH_SHORT).show();
					
				
				}else if (PLAYER_EMAIL.contains(" ")){
					
					Toast.makeText( getApplicationContext(), 
							"El email no puede contener espacios",
							Toast.LENGTH_SHORT).show();
					
					Log.e("LOGIN", "No se indicó contraseña");
					
				} else {
				
					// A new task is created for each click.
					new CONNECTION_API().execute();
					
				}
			}
    	});
	}
	
	/**
	 * Clears the stored email.
	 */
	public void onDestroyView(){
    	
	super.onDestroy();
	
	PLAYER_EMAIL = null;
	
}
	
class CONNECTION_API extends AsyncTask<String,String,String>{
	
	private String RESULT_CONNECTION;
	/**
	 * Created with this activity as its context when the task is constructed. Both branches of
	 * onPostExecute dismiss it.
	 */
	private ProgressDialog ALERT = new ProgressDialog(LoginPass.this);

	protected void onPreExecute(){
    ALERT.setMessage("Verificando email...");
    ALERT.setIndeterminate(false);
    ALERT.setCancelable(false);
    ALERT.show();		
	}
	
	@Override
	protected String doInBackground(String... params) {
		try {
		
        connections apiUrls = new connections();
		// The address is URL-encoded as UTF-8, so an "&" inside it is sent as "%26" and does not
		// split the query string.
		URL LOGINPASS_URL = new URL(apiUrls.PASS + "&email=" + URLEncoder.encode(PLAYER_EMAIL, "UTF-8"));
		URLConnection connection = LOGINPASS_URL.openConnection();
        BufferedReader buffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        RESULT_CONNECTION = buffer.readLine();
        buffer.close();
		
		} catch (MalformedURLException e) {			
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	
	// Null when the request throws, which onPostExecute reports as an invalid email.
	return RESULT_CONNECTION;
	
	}
	@Override
	protected void onPostExecute(String result) {
		if (result == null || result.equals("error")){		
			ALERT.dismiss();
			Toast.makeText(getApplicationContext(), "Email inválido", Toast.LENGTH_SHORT).show();
		}else{
			ALERT.dismiss();
			// The server's reply line is shown to the player word for word.
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			Intent BACK = new Intent(LoginPass.this, Login.class);
			startActivity(BACK);
		}
	}	
	
}	

}
