/*
 * Lists the current player's favorite stories on a tab and opens the one the player picks.
 * Building the view starts a background task that fetches a JSON document for the player ID held
 * by MainScreen. The task turns each entry of the document's "Favorites" array into an
 * ItemsFavorites row, then hands the rows to AdapterFavorites on the UI thread. Clicking a row
 * empties the fragment back stack and adds a Story fragment for that row's ID. The view and the
 * per-row scratch fields are cleared in onDestroyView, and the task checks the view before it
 * touches the list.
 */
package com.solrato.juegodelosdetectives;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solrato.juegodelosdetectives.requires.AdapterFavorites;
import com.solrato.juegodelosdetectives.requires.JSONParser;
import com.solrato.juegodelosdetectives.requires.connections;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorites extends Fragment {

	/**
	 * Set in onCreateView and nulled in onDestroyView. The task's onPostExecute takes null here to
	 * mean the tab was left before the download ended.
	 */
	private View FavoritesView;
	
	/**
	 * Scratch values the background task writes for each JSON entry before copying them into a row
	 * object. After the loop they hold only the last entry read.
	 */
	private Integer STORY_ID;
	private String STORY_TITLE;
	private String STORY_RESUELTO;
	
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		FavoritesView = inflater.inflate(R.layout.favorites, container, false);
		
		// The title and the tab host are static members of MainScreen, so this fragment relies on
		// MainScreen having set them before it is shown.
		MainScreen.INFO_SCREENTITLE.setText("HISTORIAS");
		
		//Para que el título de la pantalla nos devuelva a la pestaña de historias:
		MainScreen.INFO_SCREENTITLE.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MainScreen.TABHOST.setCurrentTabByTag("stories");		
			}		
		});

		// Each call to onCreateView starts a new download, so coming back to the tab fetches the
		// list again.
		new asyncConnection().execute();
				
		return FavoritesView;
				
	}

	
	public void onDestroyView(){
		super.onDestroyView();
		FavoritesView = null;
		STORY_ID = null;
		STORY_TITLE = null;
		STORY_RESUELTO = null;
		}
	
	class asyncConnection extends AsyncTask<String,String,String>{

		/**
		 * Built with getActivity() when the task object is constructed, so the task must be
		 * created while the fragment is attached.
		 */
		private ProgressDialog ALERT = new ProgressDialog(getActivity());		
		private ArrayList<ItemsFavorites> RESULTS_ARRAY = new ArrayList<ItemsFavorites>();
		
		
		@Override
	    protected void onPreExecute(){
			ALERT.setMessage("Cargando Favoritas...");
			ALERT.setIndeterminate(false);
			ALERT.setCancelable(false);
			ALERT.show();
		}
	
		@Override
		protected String doInBackground(String... params) {

		    connections apiUrls = new connections();

		    String FAVORITES_URL = apiUrls.FAVORITES + "&player=" + MainScreen.PLAYER_ID;
		    JSONParser jParser = new JSONParser();
		    
	        JSONObject jsonFromUrl = jParser.getJSONFromUrl(FAVORITES_URL);  
		    
		    try {
		    	
		       // If parsing fails partway, the rows added before the failing entry stay in
		       // RESULTS_ARRAY and are still shown. For example, with three entries and no "title"
		       // in the second, only the first row appears.
		       JSONArray JSON_ARRAY = jsonFromUrl.getJSONArray("Favorites");
		        
		       for (int i=0; i<JSON_ARRAY.length(); i++){
		         JSONObject jsonObject = JSON_ARRAY.getJSONObject(i);
		         
		         STORY_ID = jsonObject.getInt("ID"); 
		         STORY_TITLE = jsonObject.getString("title");
		         // The "resuelto" value becomes the row's detail text.
		         STORY_RESUELTO = jsonObject.getString("resuelto");
		      		           
		         RESULTS_ARRAY.add(new ItemsFavorites(STORY_ID, STORY_TITLE,STORY_RESUELTO));
		        
		       } 

		       
		    } catch (JSONException e) {
						       
				e.printStackTrace();				
				
		    }
		    
		    // The rows reach onPostExecute through RESULTS_ARRAY, not through this return value.
		    return null;
		}
		
		protected void onPostExecute(String result) {
	    	
			// Si se dejó la pestaña antes de acabar, no hay lista que llenar: solo cierro el alert.
			if (FavoritesView == null) {
				ALERT.dismiss();
				return;
			}

			// The list is looked up in the activity's view tree rather than in FavoritesView.
			ListView LIST = (ListView) getActivity().findViewById(R.id.list_favorites);
			AdapterFavorites adapter = new AdapterFavorites(getActivity(), R.id.list_favorites, RESULTS_ARRAY);	
			LIST.setAdapter(adapter);
			
			LIST.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The row view's tag must be an Integer holding the story ID; the cast unboxes
					// it.
					int STORY_ID = (Integer) view.getTag();
					
					Story STORY = new Story();
					STORY.STORY_ID = STORY_ID;
									
					// Popping with a null name and the inclusive flag empties the whole back stack
					// before the story is shown.
					getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					
					getFragmentManager().beginTransaction().remove(STORY);
					// The story is placed in the realtabcontent container under the tag "STORY".
					getFragmentManager().beginTransaction().add(R.id.realtabcontent, STORY, "STORY").commit();
										
					Log.e("FAVORITES", "Se ha añadido el Fragment STORY a la actividad");
										
				}			
			});
						
		    ALERT.dismiss();
				
			}	
		}
	
	

	//Clase que recoge cada uno de los items que se muestran en el Listview
	
	public class ItemsFavorites {
		
		/**
		 * One list row: the story ID, its title, and the detail text that the task fills from
		 * "resuelto".
		 */
		protected Integer ID;
        protected String title;
        protected String detail;

	    public ItemsFavorites() {
	    	
	    	ID = null;
	    	title = "";
	    	detail = "";
	    }
	      
	    public ItemsFavorites(int ID, String title, String detail) {
	      	            
	    	this.ID = ID;
	    	this.title = title;
	    	this.detail = detail;
	    	      	
	    }

	    public int getID() {return ID;}
	    public void setID(int ID) {this.ID = ID;}
	
	    public String getTitle() {return title;}
	    public void setTitle(String title) {this.title = title;}
	    
	    public String getDetail() {return detail;}
	    public void setDetail(String detail) {this.detail = detail;}	
		
	}

}
