/*
 * Runs one detective story as a question game, reading the questions, expected answers and
 * solution choices from JSON_OBJECT, which must be set before the view is created. onCreateView
 * reads the story ID and starts ACTIVITY_CHECK; that task either resumes at the question saved on
 * the server or has ACTIVITY_CREATE register new progress and start at question 1. Each answer
 * button compares its own value with REPLY and goes through QUESTION_SOLVED or QUESTION_FAILED,
 * which call NEXT_QUESTION; that method shows the next question, stores its answer in REPLY and
 * reports progress with ACTIVITY_UPDATE. SOLUTION_ACCESS switches to a two-choice final answer,
 * and STORY_SOLVED or STORY_FAILED reports the end, deletes the saved progress, loads an
 * interstitial ad and then offers a share dialog. QUESTION, REPLY and POINTS are mutable state
 * shared by the click handlers, the delayed runnables and the background tasks.
 */
package com.solrato.juegodelosdetectives;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solrato.juegodelosdetectives.requires.connections;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryPlay extends Fragment {

    /**
     * Root view inflated in onCreateView; every method finds its widgets through it, and
     * onDestroyView sets it to null.
     */
    private View PlayView;
    /**
     * Story data assigned from outside before onCreateView. Keys read here: ID, title,
     * description, preguntaN, respuestaN, solucion, solucionA, solucionB and explica.
     */
    public JSONObject JSON_OBJECT;
    /**
     * Taken from the "ID" key and appended to every server request that concerns this story.
     */
    private Integer STORY_ID;
    /**
     * Number of the question on screen, starting at 1. NEXT_QUESTION receives the last passed
     * number and stores one more, so 0 means that nothing has been passed yet.
     */
    private Integer QUESTION;
    /**
     * Expected answer for the current screen: "sí", "no" or "carece" while questions are shown,
     * then "a" or "b" once SOLUTION_ACCESS replaces it with the "solucion" value.
     */
    private String REPLY;
    /**
     * Points for the latest award. It must be set before POINTS_SUM runs, because that task reads
     * it in both onPreExecute and doInBackground; SHARE also shows it.
     */
    private Integer POINTS;

    @Override
    public void onStart() {
        super.onStart();
        // Starts the analytics session for the host activity; onStop ends it.
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    /**
     * Created anew by STORY_SOLVED and by STORY_FAILED. displayInterstitial runs only from the
     * listener that those methods attach.
     */
    private InterstitialAd interstitial;

    /**
     * Shows the ad only once loading has finished; the onAdLoaded callbacks below are its callers.
     */
    public void displayInterstitial() {
        if( interstitial.isLoaded() ) {
            interstitial.show();
            Log.e("Admob", "Mostrando Interstitial");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        PlayView = inflater.inflate(R.layout.story_play, container, false);

        // The title label belongs to MainScreen and is static. Here it becomes the toggle that
        // opens the story information panel.
        MainScreen.INFO_SCREENTITLE.setText("HISTORIA");
        MainScreen.INFO_SCREENTITLE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the panel only when it is INVISIBLE and fills it from the JSON each time
                // it opens. Only the close button hides it again.
                final LinearLayout InfoView = (LinearLayout) PlayView.findViewById(R.id.storyInfo);
                if (InfoView.getVisibility() == View.INVISIBLE) {
                    InfoView.setVisibility(View.VISIBLE);
                    Log.e("PLAY", "Mostrando información de la historia");

                    // If "title" or "description" is missing, the exception is only logged and the
                    // panel shows whatever text it already had.
                    try {
                        final TextView INFO_TITLE = (TextView) PlayView.findViewById(R.id.storyInfo_title);
                        INFO_TITLE.setText(JSON_OBJECT.getString("title"));
                        INFO_TITLE.setTypeface(MainScreen.Tondu);

                        final TextView INFO_DESCRIPTION = (TextView) PlayView.findViewById(R.id.storyInfo_description);
                        INFO_DESCRIPTION.setText(JSON_OBJECT.getString("description"));
                        INFO_DESCRIPTION.setTypeface(MainScreen.Capsuula);
                        INFO_DESCRIPTION.setMovementMethod(new ScrollingMovementMethod());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Button INFO_CLOSE = (Button) PlayView.findViewById(R.id.storyInfo_close);
                    INFO_CLOSE.setTypeface(MainScreen.Tondu);

                    // A new close listener is set on every opening and replaces the previous one.
                    INFO_CLOSE.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InfoView.getVisibility() == View.VISIBLE) { InfoView.setVisibility(View.INVISIBLE);
                                Log.e("PLAY","Cerrando información de la historia");
                            }
                        }
                    });
                }
            }
        });

        // If "ID" is missing, STORY_ID stays null and the request URLs carry the text "null".
        try {
            STORY_ID = JSON_OBJECT.getInt("ID");
            Log.e("PLAY", "Iniciando historia: " + STORY_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The task's onPostExecute runs later on the main thread, after this method has returned.
        // By then the answer button listeners below are already attached.
        new ACTIVITY_CHECK().execute();

        // Each of the three answer buttons compares its own literal with REPLY. The match is
        // exact, so respuestaN values must use the same lowercase spelling, including the accent
        // in "sí".
        Button SI = (Button) PlayView.findViewById(R.id.button_yes);
        SI.setTypeface(MainScreen.Tondu);
        SI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (REPLY.equals("sí")) {
                    QUESTION_SOLVED();
                } else {
                    QUESTION_FAILED();
                }
            }
        });

        Button NO = (Button) PlayView.findViewById(R.id.button_no);
        NO.setTypeface(MainScreen.Tondu);
        NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (REPLY.equals("no")) {
                    QUESTION_SOLVED();
                } else {
                    QUESTION_FAILED();
                }
            }
        });

        Button CARECE = (Button) PlayView.findViewById(R.id.button_carece);
        CARECE.setTypeface(MainScreen.Tondu);
        CARECE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (REPLY.equals("carece")) {
                    QUESTION_SOLVED();
                } else {
                    QUESTION_FAILED();
                }
            }
        });

        return PlayView;
    }


    /**
     * The argument is the last passed question, not the one to show. For example, when the server
     * reports 12, QUESTION becomes 13 and the keys "pregunta13" and "respuesta13" are read.
     */
    protected void NEXT_QUESTION(int questionNumber) {

        QUESTION = questionNumber + 1;
        Log.e("PLAY", "Accediendo a la pregunta " + QUESTION);

        // Questions run from 1 to 50. Passing 50 makes QUESTION 51, which goes straight to the
        // solution screen.
        if (QUESTION < 51) {
            if (QUESTION >= 36) {
                final Button SOLUTION = (Button) PlayView.findViewById(R.id.button_solution);
                SOLUTION.setTypeface(MainScreen.Tondu);

                // The visibility check means the listener is attached only once, on the first
                // question from 36 on. The button then stays visible until SOLUTION_ACCESS hides
                // it.
                if (SOLUTION.getVisibility() == View.INVISIBLE) {
                    SOLUTION.setVisibility(View.VISIBLE);
                    SOLUTION.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SOLUTION_ACCESS();
                        }
                    });
                    Log.e("PLAY", "Mostrando botón de 'SOLUCIÓN'");
                }
            }

            try {
                TextView STORY_QUESTIONNUMBER = (TextView) PlayView.findViewById(R.id.questionNumber);
                STORY_QUESTIONNUMBER.setText("PREGUNTA " + QUESTION);
                STORY_QUESTIONNUMBER.setTypeface(MainScreen.Tondu);

                TextView STORY_QUESTION = (TextView) PlayView.findViewById(R.id.question);
                // If either key is missing, the question text and REPLY keep their previous
                // values.
                STORY_QUESTION.setText(JSON_OBJECT.getString("pregunta" + QUESTION));
                STORY_QUESTION.setTypeface(MainScreen.Capsuula);
                REPLY = JSON_OBJECT.getString("respuesta" + QUESTION);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SOLUTION_ACCESS();
            Log.e("PLAY", "El jugador " + MainScreen.PLAYER_NAME + " pasó todas las preguntas. Enviando a la solución...");
        }

        // Runs in both branches, so the server also records 51 once all questions have been
        // passed.
        new ACTIVITY_UPDATE().execute();
    }


    /**
     * Reached from the solution button (question 36 and later), from "SÍ" in the dialog at
     * question 35, or from NEXT_QUESTION after question 50. It hides all four question buttons and
     * sets REPLY to the "solucion" value.
     */
    protected void SOLUTION_ACCESS() {

        Log.e("check", "Accediendo a la solución");

        try {
            // Clears the question counter so that only the final prompt shows.
            TextView STORY_QUESTIONNUMBER = (TextView) PlayView.findViewById(R.id.questionNumber);
            STORY_QUESTIONNUMBER.setText("");

            TextView STORY_QUESTION = (TextView) PlayView.findViewById(R.id.question);
            STORY_QUESTION.setText("¿CUÁL ES LA SOLUCIÓN?");

            PlayView.findViewById(R.id.button_yes).setVisibility(View.GONE);
            PlayView.findViewById(R.id.button_no).setVisibility(View.GONE);
            PlayView.findViewById(R.id.button_carece).setVisibility(View.GONE);
            PlayView.findViewById(R.id.button_solution).setVisibility(View.GONE);

            REPLY = JSON_OBJECT.getString("solucion");

            LinearLayout SOLUTIONS = (LinearLayout) PlayView.findViewById(R.id.storySolutions);
            if (SOLUTIONS.getVisibility() == View.INVISIBLE) {
                SOLUTIONS.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A separate try block means a missing "solucion" key does not stop the A and B buttons
        // from being labelled and wired.
        try {
            Button SOLUTION_A = (Button) PlayView.findViewById(R.id.button_solutionA);
            SOLUTION_A.setText("(A):  " + JSON_OBJECT.getString("solucionA"));
            SOLUTION_A.setTypeface(MainScreen.Capsuula);
            // REPLY is compared with "a" here and with "b" below. STORY_SOLVED takes its points
            // from QUESTION at the moment of the click.
            SOLUTION_A.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (REPLY.equals("a")) {
                        STORY_SOLVED();
                    } else {
                        STORY_FAILED();
                    }
                }
            });

            Button SOLUTION_B = (Button) PlayView.findViewById(R.id.button_solutionB);
            SOLUTION_B.setText("(B):  " + JSON_OBJECT.getString("solucionB"));
            SOLUTION_B.setTypeface(MainScreen.Capsuula);
            SOLUTION_B.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (REPLY.equals("b")) {
                        STORY_SOLVED();
                    } else {
                        STORY_FAILED();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server for saved progress and reads only the first response line. null means a
     * connection error, "No hay actividad" means no progress is saved, and any other text is taken
     * as the last passed question number.
     */
    private class ACTIVITY_CHECK extends AsyncTask<String, String, String> {

        /**
         * The dialog is built when the task object is constructed, using getActivity. It cannot be
         * cancelled, so it blocks input until onPostExecute dismisses it.
         */
        private ProgressDialog ALERT = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            ALERT.setMessage("Optimizando historia...");
            ALERT.setIndeterminate(false);
            ALERT.setCancelable(false);
            ALERT.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.e("PLAY", "Comprobando actividad para el jugador " + MainScreen.PLAYER_NAME);
                connections apiUrls = new connections();

                // The player and story parameters are appended with "&" to the base string taken
                // from connections.
                URL ACTIVITY_URL = new URL(apiUrls.ACTIVITY + "&player=" + MainScreen.PLAYER_ID + "&ID=" + STORY_ID);
                URLConnection connection = ACTIVITY_URL.openConnection();
                BufferedReader buffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first line is read, so the whole server answer must fit on one line.
                String resultConnection = buffer.readLine();
                buffer.close();
                return resultConnection;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both caught exceptions end up as null, which onPostExecute treats as a connection
            // error.
            return null;
        }

        @Override
        protected void onPostExecute(String resultConnection) {
            // Hides the answer buttons so no question can be answered without progress. Leaving
            // and reopening the story is the only way to check again.
            if (resultConnection == null) {
                Toast.makeText(getActivity(), "Error de conexión, inténtalo de nuevo", Toast.LENGTH_SHORT).show();
                PlayView.findViewById(R.id.button_yes).setVisibility(View.GONE);
                PlayView.findViewById(R.id.button_no).setVisibility(View.GONE);
                PlayView.findViewById(R.id.button_carece).setVisibility(View.GONE);
            } else if (resultConnection.equals("No hay actividad")) {

                Log.e("PLAY", "No hay actividad registrada");
                new ACTIVITY_CREATE().execute();
            } else {
                Log.e("PLAY", "Existe actividad");
                // For example, the text "12" sets QUESTION to 12, the toast reports question 12,
                // and NEXT_QUESTION shows question 13.
                QUESTION = Integer.valueOf(resultConnection);

                Toast.makeText(getActivity(), "Ya iniciaste esta historia,  pasaste la pregunta " + QUESTION, Toast.LENGTH_SHORT).show();
                NEXT_QUESTION(QUESTION);
            }
            // Runs after either branch. When ACTIVITY_CREATE has been started, its own dialog
            // takes over.
            ALERT.dismiss();
        }
    }


    /**
     * Registers new progress for this player and story. The response is not read, so onPostExecute
     * starts at question 1 whether or not the request succeeded.
     */
    private class ACTIVITY_CREATE extends AsyncTask<String, String, String> {

        private ProgressDialog ALERT = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            ALERT.setMessage("Optimizando historia...");
            ALERT.setIndeterminate(false);
            ALERT.setCancelable(false);
            ALERT.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                connections apiUrls = new connections();
                HttpClient HTTP = new DefaultHttpClient();

                HttpGet ACTIVITY_URL = new HttpGet(apiUrls.ACTIVITYCREATE + "&player=" + MainScreen.PLAYER_ID + "&ID=" + STORY_ID);

                HTTP.execute(ACTIVITY_URL);
                HTTP.getConnectionManager().shutdown();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("ACTIVITY", "Actividad creada para el jugador " + MainScreen.PLAYER_NAME);
            // 0 passed questions, so NEXT_QUESTION shows question 1 and ACTIVITY_UPDATE records
            // it.
            QUESTION = 0;
            NEXT_QUESTION(QUESTION);
            ALERT.dismiss();
        }
    }


    protected void QUESTION_SOLVED() {

        // Each correct answer is worth 5 points. execute runs onPreExecute at once on this thread,
        // so the on-screen total changes before the next step.
        POINTS = 5;
        new POINTS_SUM().execute();

        // Question 35 is the first point at which the story may be solved, so the player chooses
        // between the solution and further questions. Any other question moves on automatically.
        if (QUESTION == 35) {

            Log.e("PLAY", "Mostrando alerta de acceso a la Solución");
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage("¿Te atreves a solucionar la historia?");

            alert.setPositiveButton("SÍ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SOLUTION_ACCESS();
                }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "NO" continues to question 36, where the solution button appears.
                    NEXT_QUESTION(QUESTION);
                }
            });

            alert.show();
        } else {
            // Posted to the main looper because NEXT_QUESTION changes views. The 1000 ms delay
            // leaves the toast on screen, and QUESTION is read when the runnable runs, not when it
            // is posted.
            Handler HANDLER = new Handler(Looper.getMainLooper());
            Runnable RUN_METHOD = new Runnable() {
                @Override
                public void run() {
                    NEXT_QUESTION(QUESTION);
                }
            };

            HANDLER.postDelayed(RUN_METHOD, 1000);
        }
    }


    /**
     * Adds POINTS to the shared total and its label on the main thread, then reports the same
     * number to the server in the background. The server response is ignored.
     */
    private class POINTS_SUM extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.e("PLAY", "El jugador " + MainScreen.PLAYER_NAME + " acertó la pregunta " + QUESTION);

            Toast.makeText(getActivity(), "¡Correcto! Sumas " + POINTS + " puntos", Toast.LENGTH_SHORT).show();

            // PLAYER_POINTS is the static running total held by MainScreen; it is updated here
            // without waiting for the request.
            MainScreen.PLAYER_POINTS += POINTS;
            MainScreen.INFO_PLAYERPOINTS.setText(MainScreen.PLAYER_POINTS + " PUNTOS");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                connections apiUrls = new connections();
                HttpClient HTTP = new DefaultHttpClient();

                HttpGet POINTS_URL = new HttpGet(apiUrls.POINTSSUM + "&player=" + MainScreen.PLAYER_ID + "&number=" + POINTS);

                HTTP.execute(POINTS_URL);
                HTTP.getConnectionManager().shutdown();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("check", "El jugador " + MainScreen.PLAYER_NAME + " ha sumado " + POINTS + " puntos");
        }
    }


    /**
     * No points are given. The toast shows REPLY, which is still the answer to the missed
     * question. The finally block makes the game advance even if showing the toast throws.
     */
    protected void QUESTION_FAILED() {

        try {
            Log.e("PLAY", "El jugador " + MainScreen.PLAYER_NAME + " falló la pregunta " + QUESTION);
            Toast.makeText(getActivity(), "¡FALLASTE! La respuesta es: " + REPLY, Toast.LENGTH_SHORT).show();
        } finally {

            // Same branching as in QUESTION_SOLVED: a dialog at question 35, otherwise a 1000 ms
            // delay before the next question.
            if (QUESTION == 35) {

                Log.e("check", "Mostrando alerta");

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("¿Te atreves a solucionar la historia?");

                alert.setPositiveButton("SÍ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SOLUTION_ACCESS();
                    }
                });

                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NEXT_QUESTION(QUESTION);
                    }
                });

                alert.show();
            } else {
                Handler HANDLER = new Handler(Looper.getMainLooper());
                Runnable RUN_METHOD = new Runnable() {
                    @Override
                    public void run() {
                        NEXT_QUESTION(QUESTION);
                    }
                };

                HANDLER.postDelayed(RUN_METHOD, 1000);
            }
        }
    }


    /**
     * Points fall by 5 for each question passed after 35: 100 − 5 × (QUESTION − 35), down to 25
     * from question 50 on, which includes 51 after all questions. For example, solving after
     * question 40 gives 75. Values below 35 match no branch and leave POINTS as it was.
     */
    protected void STORY_SOLVED() {

        if (QUESTION == 35) {
            POINTS = 100;
        } else if (QUESTION == 36) {
            POINTS = 95;
        } else if (QUESTION == 37) {
            POINTS = 90;
        } else if (QUESTION == 38) {
            POINTS = 85;
        } else if (QUESTION == 39) {
            POINTS = 80;
        } else if (QUESTION == 40) {
            POINTS = 75;
        } else if (QUESTION == 41) {
            POINTS = 70;
        } else if (QUESTION == 42) {
            POINTS = 65;
        } else if (QUESTION == 43) {
            POINTS = 60;
        } else if (QUESTION == 44) {
            POINTS = 55;
        } else if (QUESTION == 45) {
            POINTS = 50;
        } else if (QUESTION == 46) {
            POINTS = 45;
        } else if (QUESTION == 47) {
            POINTS = 40;
        } else if (QUESTION == 48) {
            POINTS = 35;
        } else if (QUESTION == 49) {
            POINTS = 30;
        } else if (QUESTION >= 50) {
            POINTS = 25;
        }

        // Replaces the prompt with the "explica" text, made scrollable, and removes both solution
        // buttons so the story cannot be answered twice.
        try {
            TextView STORY_RESULT = (TextView) PlayView.findViewById(R.id.questionNumber);
            STORY_RESULT.setText("¡FELICIDADES!");

            TextView DESCRIPTION = (TextView) PlayView.findViewById(R.id.question);
            DESCRIPTION.setText(JSON_OBJECT.getString("explica"));
            DESCRIPTION.setMovementMethod(new ScrollingMovementMethod());

            PlayView.findViewById(R.id.button_solutionA).setVisibility(View.GONE);
            PlayView.findViewById(R.id.button_solutionB).setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The three requests run independently and may finish in any order. POINTS_SUM reads the
        // POINTS value set above.
        new POINTS_SUM().execute();
        new STORY_ENDED().execute();
        new ACTIVITY_DELETE().execute();

        // The share dialog opens only from onAdLoaded, so it appears only after an ad has loaded.
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
                SHARE("SOLVED");
            }
        });
    }


    /**
     * Tells the server that this player has finished the story; only the log lines depend on the
     * outcome.
     */
    private class STORY_ENDED extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.e("PLAY", "El jugador " + MainScreen.PLAYER_NAME + " solucionó la historia " + STORY_ID);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                connections apiUrls = new connections();
                HttpClient HTTP = new DefaultHttpClient();

                HttpGet ACTIVITY_URL = new HttpGet(apiUrls.STORY_END + "&player=" + MainScreen.PLAYER_ID + "&ID=" + STORY_ID);

                HTTP.execute(ACTIVITY_URL);
                HTTP.getConnectionManager().shutdown();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("PLAY", "La historia " + STORY_ID + " se marcó como jugada para el jugador " + MainScreen.PLAYER_NAME);
        }
    }


    /**
     * Mirrors STORY_SOLVED without awarding points: it shows the explanation, reports the end,
     * deletes the saved progress and shares with "FAILED".
     */
    protected void STORY_FAILED() {

        try {
            TextView STORY_RESULT = (TextView) PlayView.findViewById(R.id.questionNumber);
            STORY_RESULT.setText("¡FALLASTE!");

            TextView DESCRIPTION = (TextView) PlayView.findViewById(R.id.question);
            DESCRIPTION.setText(JSON_OBJECT.getString("explica"));
            DESCRIPTION.setMovementMethod(new ScrollingMovementMethod());

            PlayView.findViewById(R.id.button_solutionA).setVisibility(View.GONE);
            PlayView.findViewById(R.id.button_solutionB).setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new STORY_ENDED().execute();
        new ACTIVITY_DELETE().execute();

        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
                SHARE("FAILED");
            }
        });
    }


    /**
     * "SOLVED" selects the success text, which shows POINTS from STORY_SOLVED; any other value
     * selects the consolation text.
     */
    protected void SHARE (final String RESULT) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        if (RESULT.equals("SOLVED")) {
            alert.setTitle("¡Enhorabuena " + MainScreen.PLAYER_NAME + "!");
            alert.setMessage("Consigues " + POINTS + " puntos al solucionar esta historia. Comparte el juego para que otros jugadores puedan intentarlo.");

            alert.setPositiveButton("COMPARTIR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The title is read when the button is clicked; if the key is missing, the
                    // shared text contains "null".
                    String STORY_TITLE = null;
                    try {
                            STORY_TITLE = JSON_OBJECT.getString("title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    Intent SHARING = new Intent(Intent.ACTION_SEND);
                    SHARING.setType("text/plain");
                    SHARING.putExtra(Intent.EXTRA_SUBJECT, "Juego de los Detectives");
                    SHARING.putExtra(Intent.EXTRA_TEXT,
                            "He averiguado la historia " + STORY_TITLE + " de #JuegoDetectives \n\n Descárgarte gratuitamente la #App en: http://app.example");
                    startActivity(Intent.createChooser(SHARING, "Juego de los Detectives"));
                }
            });

        } else {
            alert.setTitle("¡No te preocupes " + MainScreen.PLAYER_NAME + "!");
            alert.setMessage("No solucionaste esta historia pero puedes intentarlo con otras. Comparte el juego para que otros jugadores también puedan intentarlo.");

            // Same share intent as above; only the wording of the text differs.
            alert.setPositiveButton("COMPARTIR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String STORY_TITLE = null;
                    try {
                        STORY_TITLE = JSON_OBJECT.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent SHARING = new Intent(Intent.ACTION_SEND);
                    SHARING.setType("text/plain");
                    SHARING.putExtra(Intent.EXTRA_SUBJECT, "Juego de los Detectives");
                    SHARING.putExtra(Intent.EXTRA_TEXT,
                            "He jugado a la historia " + STORY_TITLE + " de #JuegoDetectives \n\n Descárgarte gratuitamente la #App en: http://app.example");
                    startActivity(Intent.createChooser(SHARING, "Juego de los Detectives"));
                }
            });
        }

        // The empty handler only closes the dialog.
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alert.show();
    }


    /**
     * Sends the current QUESTION to the server as saved progress. QUESTION is read on the
     * background thread when the request is built.
     */
    private class ACTIVITY_UPDATE extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.e("ACTIVITY", "Actualizando actividad para el jugador " + MainScreen.PLAYER_NAME);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                connections apiUrls = new connections();
                HttpClient HTTP = new DefaultHttpClient();

                // This is the number that ACTIVITY_CHECK later returns to resume the story.
                HttpGet ACTIVITY_URL = new HttpGet(apiUrls.ACTIVITYUPDATE + "&player=" + MainScreen.PLAYER_ID + "&ID=" + STORY_ID + "&question=" + QUESTION);

                HTTP.execute(ACTIVITY_URL);
                HTTP.getConnectionManager().shutdown();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("PLAY", "Actividad actualizada para el jugador " + MainScreen.PLAYER_NAME);
        }
    }


    /**
     * Removes the saved progress for this story, so the next opening finds "No hay actividad" and
     * starts again through ACTIVITY_CREATE.
     */
    private class ACTIVITY_DELETE extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.e("ACTIVITY", "Eliminando la actividad del jugador " + MainScreen.PLAYER_NAME + " para la historia " + STORY_ID);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                connections apiUrls = new connections();
                HttpClient HTTP = new DefaultHttpClient();

                HttpGet ACTIVITY_URL = new HttpGet(apiUrls.ACTIVITYDELETE + "&player=" + MainScreen.PLAYER_ID + "&ID=" + STORY_ID);
                HTTP.execute(ACTIVITY_URL);
                HTTP.getConnectionManager().shutdown();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("PLAY", "Actividad eliminada para el jugador " + MainScreen.PLAYER_NAME);
        }
    }


    /**
     * Releases the view and clears the story state. JSON_OBJECT has to be assigned again before
     * the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayView = null;
        JSON_OBJECT = null;
        STORY_ID = null;
        QUESTION = null;
        REPLY = null;
        POINTS = null;
    }
}
