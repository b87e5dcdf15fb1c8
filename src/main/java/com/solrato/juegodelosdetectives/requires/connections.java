package com.solrato.juegodelosdetectives.requires;

/**
 * Direcciones de la API del juego. Cada una acaba en su consulta, y quien la usa le añade sus
 * parámetros ("&player=...", "&ID=..."). La dirección base sale de la propiedad del sistema
 * "detectives.api", que apunta al servidor de esta máquina.
 */
public class connections {

	private final String API = System.getProperty("detectives.api", "http://localhost:8080/api?action=");

	public String LOGIN = API + "login";
	public String REGISTER = API + "register";
	public String PASS = API + "pass";
	public String INFO = API + "info";
	public String UPDATE = API + "update";
	public String STORIES = API + "stories";
	public String STORY = API + "story";
	public String FAVORITES = API + "favorites";
	public String RANKING = API + "ranking";
	public String ACTIVITY = API + "activity";
	public String ACTIVITYCREATE = API + "activitycreate";
	public String ACTIVITYUPDATE = API + "activityupdate";
	public String ACTIVITYDELETE = API + "activitydelete";
	public String POINTSSUM = API + "pointssum";
	public String STORY_END = API + "storyend";
}
