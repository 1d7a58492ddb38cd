/*
 * Counts down a session made of repeated intervals and shows the time left in an EditText as
 * hh:mm:ss. When an interval ends, it plays a bell, lowers the repetition count and restarts
 * itself. After the last interval it plays a final sound, enables the Go button, disables the Stop
 * button and restores the starting texts. The buttons are given through the setters before the
 * timer runs.
 */
package com.zalvalix.monmala;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;

public class MeditationTimer extends CountDownTimer {
    private EditText tempsRestant;
    private EditText repetRestant;

    private long initialDuree;
    private Button mGo;
    private Button mStop;
    private MediaPlayer media;
    private String sauvDuree;
    private String sauvRepetS;
    private int initialRepet;
    private int sauvRepet;
    private Context mContext;


    public MeditationTimer( EditText tmpsRestant,EditText repetRestant, long temps, long intervalle, int repet, Context context) {

        super(temps, intervalle);
        this.tempsRestant = tmpsRestant;
        this.repetRestant = repetRestant;
        this.initialDuree = temps;
        this.initialRepet = repet;
        this.sauvRepet = this.initialRepet;
        this.mContext = context;
        // Stores one second less than the duration because convertMilli adds 1000 back, so 60000
        // ms is stored as 59000 and shown as 00:01:00.
        this.initialDuree = temps - 1000;
        this.sauvDuree = this.convertMilli(this.initialDuree);
        this.sauvRepetS = Integer.valueOf(this.initialRepet).toString();

    }

    @Override
    public void onTick( long millisUntilFinished ) {

        tempsRestant.setText(convertMilli(millisUntilFinished));
    }

    @Override
    public void onFinish() {
        tempsRestant.setText(this.sauvDuree);
        // With repet 3, the plain bell rings after the first two intervals and the final sound
        // after the third.
        if (this.initialRepet > 1) {
            //on charge le fichier de son
            media = MediaPlayer.create(this.mContext, R.raw.bol);
            media.start();
            // Frees each player once its sound has finished, because a new one is created on every
            // interval.
            media.setOnCompletionListener(MediaPlayer::release);
            // On diminue de 1 la répétition
            this.initialRepet--;
            repetRestant.setText(Integer.valueOf(this.initialRepet).toString());
            // On reboucle le tout !
            this.start();
        }
        else {
            //on charge le fichier de son
            media = MediaPlayer.create(this.mContext, R.raw.bolfin);
            media.start();
            media.setOnCompletionListener(MediaPlayer::release);
            // The buttons may be null when their setters were never called.
            if (mGo != null) {
                mGo.setEnabled(true);
            }
            if (mStop != null) {
                mStop.setEnabled(false);
            }
            tempsRestant.setText(this.sauvDuree);
            repetRestant.setText(this.sauvRepetS);
        }
    }




    /**
     * Adding 1000 and then dropping the leftover milliseconds rounds up to the next second, so
     * 59500 becomes 60500, then 60000, then 00:01:00. Hours wrap at 24.
     */
    private String convertMilli(long millisUntilFinished) {
        millisUntilFinished = millisUntilFinished + 1000;
        // Transforme les millisecondes en valeur hh:mm:ss
        // arrondit au chiffre inférieur
        millisUntilFinished -= millisUntilFinished % 1000;
        long seconds = (millisUntilFinished / 1000) % 60;
        long minutes = (millisUntilFinished / (1000 * 60)) % 60;
        long hours = (millisUntilFinished / (1000 * 60 * 60)) % 24;
        return formatString( hours ) + ":" + formatString(minutes) + ":" + formatString(seconds);
    }

    /**
     * Pads single digits with a zero, so 5 becomes 05.
     */
    private String formatString( long valueLong ) {
        String chiffre = "" + valueLong;
            if (chiffre.length() == 1) {
                chiffre = "0" + chiffre;
            }
        return chiffre;
    }

    /**
     * Turns the value into whole seconds, pads it to six digits with zeros and splits it into
     * pairs, so 12000 becomes 000012, then 00:00:12.
     */
    private String formatTemps( long valueLong ) {
        String chaine =  "" + (valueLong/1000);
        chaine = String.format( "%1$6s", chaine ).replace( ' ', '0' );
        chaine = chaine.substring( 0, 2 ) + ":" + chaine.substring( 2, 4 ) + ":" + chaine.substring( 4, 6 );
        return chaine;
    }

    public void setButtonGo(Button go) {
        this.mGo = go;
    }
    public void setButtonStop(Button stop) {
        this.mStop = stop;
    }

    /**
     * Plays the bell once before the countdown starts.
     */
    public void beforeStart() {
        media = MediaPlayer.create(this.mContext, R.raw.bol);
        media.start();
        media.setOnCompletionListener(MediaPlayer::release);
    }

}
