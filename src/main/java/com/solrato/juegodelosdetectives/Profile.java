package com.solrato.juegodelosdetectives;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.solrato.juegodelosdetectives.requires.connections;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/* Perfil del jugador */
public class Profile extends Fragment {
	private View ProfileView;
    private String PASS1, PASS2, EMAIL;

	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(getActivity()).activityStart(getActivity());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	  }

	  @Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	  }
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ProfileView = inflater.inflate(R.layout.profile, container, false);
			
			MainScreen.INFO_SCREENTITLE.setText("SALIR");
			MainScreen.INFO_SCREENTITLE.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Eliminar el archivo playerInfo.txt y devolver la vista al LOGIN
					File FILE_NAME = new File( getActivity().getCacheDir(), "playerInfo.txt" );
					FILE_NAME.delete();
					Log.e("PROFILE",FILE_NAME+" ha sido eliminado");
					Intent LOGIN = new Intent(getActivity(), Login.class);
		        	startActivity(LOGIN);	
		        	Log.e("PROFILE","Accediendo a la actividad de LOGIN");
				}
			});
			
			
			EditText PASS_1,PASS_2,EMAIL_T;
		       
		       /**Formulario de "perfil de jugador"**/
		       PASS_1= (EditText) ProfileView.findViewById(R.id.profile_pass1);
		       PASS_1.setTypeface(MainScreen.Capsuula);
		       PASS_2= (EditText) ProfileView.findViewById(R.id.profile_pass2);
		       PASS_2.setTypeface(MainScreen.Capsuula);
		       EMAIL_T= (EditText) ProfileView.findViewById(R.id.profile_email);
		       EMAIL_T.setTypeface(MainScreen.Capsuula);

		       
		       
		       /**Botón "guardar formulario de perfil de jugador"**/
		       Button UPDATE= (Button) ProfileView.findViewById(R.id.button_update);
		       UPDATE.setTypeface(MainScreen.Tondu);
		       UPDATE.setOnClickListener(new View.OnClickListener() {
					@Override
				public void onClick(View v) {
					PASS1 =PASS_1.getText().toString();
					PASS2 =PASS_2.getText().toString();
					EMAIL	=EMAIL_T.getText().toString();

					
					/*Muestra los errores secuencialmente*/
			        
					//se hacen validaciones de formulario. Si vienen vacios se muestra mensaje al usuario
			        if(PASS1.equals("") & PASS2.equals("") & EMAIL.equals("")){
			        	Toast.makeText(getActivity(), "En el formulario no hay datos que actualizar", Toast.LENGTH_SHORT).show();
			        	Log.e("profile", "No hay datos en el formulario");
			        }else if (!PASS1.equals(PASS2)){
			        	/*si las contraseñas no son iguales, mostramos el mensaje indicando el error*/
			        		Toast.makeText(getActivity(), "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
			        		Log.e("profile", "Las contraseñas no coinciden");
			        	}else if (PASS1.contains(" ")){//si contiene espacios
			        		Toast.makeText(getActivity(), "La contraseña no puede contener espacios", Toast.LENGTH_SHORT).show();
			        		Log.e("LOGIN","No se indicó contraseña");
			        	}else if (EMAIL.contains(" ")) {
			        		Toast.makeText(getActivity(), "El email no puede contener espacios", Toast.LENGTH_SHORT).show();
			        		Log.e("LOGIN","No se indicó contraseña");
			        	}else {
			        if (PASS1.equals("") && PASS2.equals("")){/*si las contraseñas vienen vacías, se setea PASS1 a "0" para que la url sea válida*/
			        		PASS1="0";
					}else if (EMAIL.equals("")){/* si llega a esta linea, no viene seteado el email*/ 
						EMAIL="0";
						}
						new asyncConnection().execute();

					
				}
		}
});
	      	    return ProfileView;
	      	    
	    }
	  
	    public void onDestroyView() {
	        super.onDestroyView();
	        ProfileView= null;
	        PASS1=null;
	        PASS2=null;
	        EMAIL=null;
	        
	      }
	    
	    
	   
	    class asyncConnection extends AsyncTask<String, String, String>{
	    	private ProgressDialog ALERT = new ProgressDialog(getActivity());
	    	protected String resultConnection;
	    	@Override
			protected void onPreExecute() {
				ALERT.setMessage("Actualizando jugador...");
		    	ALERT.setIndeterminate(false);
		        ALERT.setCancelable(false);
	            ALERT.show();
			}
			
	    @Override
		protected String doInBackground(String... params) {
	    	try {
		        //Instancio el constructor de la clase connections y se la asigno al objeto apiUrls    
		    	connections apiUrls = new connections();
		    	//Creo la url para llamar al web services y le paso por get los datos del jugador a actualizar
	    		URL UPDATE_URL = new URL( apiUrls.UPDATE + "&player=" + MainScreen.PLAYER_ID + "&pass=" + PASS1 + "&email=" + EMAIL );    	    		
	    		URLConnection connection = UPDATE_URL.openConnection();
				//objeto donde está el resultado de la conexión en el server
	    		BufferedReader  buffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	    		//Paso por una variable de string la respuesta del Web service
	    		resultConnection = buffer.readLine();
	    		buffer.close();
	    	
	         }   		catch (MalformedURLException e){
	 			e.printStackTrace();
	 		}   		catch (IOException e){
	 			e.printStackTrace();
	 		}
	    	return resultConnection;
	    }

	    @Override
		protected void onPostExecute(final String result) {
	    	//El server responde si se actualizó correctamente el jugador o hubo algun error cruzando datos
	        if (resultConnection.equals("error")) {
	        	//error
	        	ALERT.dismiss();
	        	Toast.makeText(getActivity(), "El email que seleccionaste, ya está escogido", Toast.LENGTH_SHORT).show();
	        	Log.e("profile", "Email existente");


	        }else if (resultConnection.equals("error email")){
	        	//error
	        	ALERT.dismiss();
	        	Toast.makeText(getActivity(), "El email no es válido", Toast.LENGTH_SHORT).show();
	        	Log.e("profile", "Email inválido");


	        }else{
	        	//actualización correcta
	        	ALERT.dismiss();
	        	Toast.makeText(getActivity(), "Jugador actualizado", Toast.LENGTH_SHORT).show();
	        	Log.e("profile", "Update realizada correctamente");
	        }

	    }

	    }



	    

}
