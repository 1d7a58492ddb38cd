/*
 * Collects a meditation duration and a repetition count, checks them, keeps them in the activity's
 * private preferences and runs a MeditationTimer that counts down inside the same two fields. The
 * checks are spread across focus changes, a text watcher on the repetition field and the Go click.
 * Their results meet in mDureeIsOk and mRepetIsOk, and Go starts only when both are true.
 * checkDuree also rewrites the duration as hh:mm:ss and sets mTemps, so calcmTemps and the timer
 * run only after it has passed. Go disables itself and enables Stop; Stop, or the timer's last
 * round, reverses that.
 */
package com.zalvalix.monmala;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,View.OnFocusChangeListener, TextWatcher {
    private MeditationTimer monTimer;
    private EditText mDuree;
    /**
     * Set by the duration check when the field loses focus and again on Go; Go refuses to start
     * while it is false.
     */
    private boolean mDureeIsOk;
    private EditText mRepet;
    private boolean mRepetIsOk;
    private Button mGo;
    private Button mStop;
    private SharedPreferences mPreference;
    /**
     * Duration in milliseconds, written by checkDuree and calcmTemps and handed to the timer as
     * the length of one round.
     */
    private int mTemps;
    /**
     * The same keys name both the saved-instance entries and the preference entries.
     */
    public static final String BUNDLE_STATE_DUREE = "CurrentDuree";
    public static final String BUNDLE_STATE_REPET = "CurrentRepet";
    public static final String BUNDLE_STATE_TEMPS = "CurrentTemps";

   @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        // récupération de la duree saisi ou déjà préssente
        mDuree = findViewById( R.id.main_activity_duree_value );
        mDuree.setSelectAllOnFocus( true );
        // Both flags start true: the restored or default values count as valid until a focus
        // change, or Go for the duration, checks them again.
        mDureeIsOk = true;

        mRepet = findViewById( R.id.main_activity_repet_value );
        mRepet.setSelectAllOnFocus( true );
        mRepetIsOk = true;

        mGo = findViewById( R.id.main_activity_go_btn );
        mStop = findViewById( R.id.main_activity_stop_btn );

        // Preferences private to this activity hold the values last started with Go, so they come
        // back on the next launch.
        mPreference = getPreferences( MODE_PRIVATE );

        mDuree.setText( mPreference.getString( BUNDLE_STATE_DUREE, "00:15:00" ) );
        mRepet.setText( mPreference.getString( BUNDLE_STATE_REPET, "1" ) );

        // 15 * 60000 = 900000 ms, the same fifteen minutes as the default "00:15:00" text.
        mTemps = mPreference.getInt( BUNDLE_STATE_TEMPS, 15 * 60000 );

        mDuree.setOnFocusChangeListener( this );
        mRepet.setOnFocusChangeListener( this );
        // Only the repetition field gets a text watcher; the duration is checked on focus loss and
        // on Go.
        mRepet.addTextChangedListener( this );


        mGo.setOnClickListener( this );
        mStop.setOnClickListener( this );

    }
    @Override
    protected void onSaveInstanceState( Bundle outState) {
        outState.putString( BUNDLE_STATE_DUREE, mDuree.getText().toString() );
        outState.putString( BUNDLE_STATE_REPET, mRepet.getText().toString() );
        outState.putInt( BUNDLE_STATE_TEMPS, mTemps );
        super.onSaveInstanceState( outState );
    }

    @Override
    protected void onDestroy() {
        // Closing or rotating the screen stops the countdown and its bells.
        if (monTimer != null) monTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick( View v ) {

        // Click sur go
        if (v.getId() == R.id.main_activity_go_btn) {

            // The duration field may still have focus, so it is checked again here.
            mDureeIsOk = checkDuree();
            // si un contrôle à échoué !
            if (!mRepetIsOk || !mDureeIsOk) {
                // Nothing is saved or started while either flag is false.
                Toast.makeText( this, "Corriger les saisies d'abord", Toast.LENGTH_LONG ).show();
            } else {

                // Le bouton start est désactivé
                mGo.setEnabled( false );
                mStop.setEnabled( true );

                // On récupère les valeurs saisies
                String strDuree = mDuree.getText().toString();
                String strRepet = mRepet.getText().toString();

                //sauvegarde dans les préférences
                mPreference.edit().putString( BUNDLE_STATE_DUREE,strDuree ).apply();
                // Each value goes through its own editor; the duration saved here is the hh:mm:ss
                // text checkDuree has just written back, which calcmTemps below needs in order to
                // parse.
                mPreference.edit().putString( BUNDLE_STATE_REPET,strRepet ).apply();

                //sauvegarde dans les préférences
                mPreference.edit().putInt( BUNDLE_STATE_TEMPS,this.calcmTemps() ).apply();

                // On cré l"objet monTimer !
                meditObjetStart();

            }
        }

        // Click sur stop
        if (v.getId() == R.id.main_activity_stop_btn) {

            // Only the countdown is cancelled; the fields keep the remaining time and repetitions
            // the timer last wrote, so the next Go starts from those values.
            monTimer.cancel();

            // Le bouton start est réactivé
            mGo.setEnabled( true );
            mStop.setEnabled( false );

        }
    }


    /**
     * A new timer is built on each Go; it writes into the two EditTexts the user types in, ticks
     * every 1000 ms and holds the buttons so it can restore them after the last round.
     */
    private void meditObjetStart() {

        mTemps = this.calcmTemps();

        int repet = Integer.parseInt(mRepet.getText().toString());

        monTimer = new MeditationTimer(mDuree,mRepet, mTemps, 1000, repet, this.getBaseContext());
        monTimer.setButtonGo(mGo);
        monTimer.setButtonStop(mStop);
        // The opening bell sounds just before the countdown begins.
        monTimer.beforeStart();
        monTimer.start();
    }

    /**
     * Returns whether the duration text is usable; as side effects it sets mTemps and may rewrite
     * the field. Any parse failure, missing part, out-of-range value or zero total lands in the
     * catch and yields false.
     */
    private Boolean checkDuree() {

        Boolean retour = true;

        String strChaine = mDuree.getText().toString();

        int marqueur = strChaine.indexOf(":");

        try {

            // saisie au format hh:mm:ss : contrôle des valeurs
            if (marqueur != -1) {
                // With fewer than three parts the indexing below throws, and the catch turns that
                // into false.
                String tabChaine[] = strChaine.split( ":" );

                int intHeure = Integer.parseInt( tabChaine[0] );
                int intMinute = Integer.parseInt( tabChaine[1] );
                int intSeconde = Integer.parseInt( tabChaine[2] );
                // Minutes and seconds need exactly two digits, so "1:5:30" fails while a one-digit
                // hour passes; hours have no upper limit.
                if (tabChaine[1].length() != 2 || intMinute < 0 || intMinute > 59) throw new Exception( "format invalide" );
                if (tabChaine[2].length() != 2 || intSeconde < 0 || intSeconde > 59) throw new Exception( "format invalide" );

                // "1:05:30" gives 1*3600 + 5*60 + 30 = 3930 s, so mTemps becomes 3930000.
                int seconde = intHeure * 3600 + intMinute * 60 + intSeconde;
                mTemps = 1000 * seconde;

                if (mTemps == 0) throw new Exception( "durée invalide" );
            }
            //le format est faux on correct alors la saisie
            else {
                // Digits without colons are left-padded with zeros to six places: "1500" becomes
                // "001500", read as 00 h 15 min 00 s and written back as "00:15:00". Longer input
                // is not padded, and only its first six characters are used.
                strChaine = String.format( "%1$6s", strChaine ).replace( ' ', '0' );
                int intMinute = Integer.parseInt(strChaine.substring(2,4));
                int intSeconde = Integer.parseInt(strChaine.substring(4,6));

                if (intMinute < 0 || intMinute > 59) throw new Exception( "format invalide" );
                if (intSeconde < 0 || intSeconde > 59) throw new Exception( "format invalide" );

                // The field now holds hh:mm:ss, the only form calcmTemps can parse; a non-numeric
                // hour pair fails there and is caught.
                String strChaine2 = strChaine.substring( 0, 2 ) + ":" + strChaine.substring( 2, 4 ) + ":" + strChaine.substring( 4, 6 );
                mDuree.setText( strChaine2 );

                mTemps = this.calcmTemps();
                if (mTemps == 0) throw new Exception( "Durée non valide" );


            }
        } catch (Exception E) {
            retour = false;
        }

        return retour;
    }
    /**
     * Expects the field in h:m:s form, as checkDuree leaves it, and throws on any other text;
     * "00:15:00" gives 900 s, returned as 900000 ms.
     */
    private int calcmTemps() {

        String strDuree = mDuree.getText().toString();
        String[] tabChaine = strDuree.split( ":" );
        int intHeure = Integer.parseInt( tabChaine[0] );
        int intMinute = Integer.parseInt( tabChaine[1] );
        int intSeconde = Integer.parseInt( tabChaine[2] );

        int seconde = intHeure * 3600 + intMinute * 60 + intSeconde;

        // durée en millisecondes
        return 1000 * seconde;

    }

    /**
     * Rejects empty or non-numeric text and any value equal to zero, so "0" and "00" both give
     * false.
     */
    private Boolean checkRepet() {
        Boolean retour = false;
        try {

            // vide ou égal à 0 : on renvoit false
            int repet = Integer.parseInt( mRepet.getText().toString() );
            if (repet == 0) throw new Exception( "nécessite une valeur" );

            retour = true;
        } catch (Exception E) {
            retour = false;
        }

        return retour;
    }

    /**
     * Sends focus back to whichever field is invalid, so the user cannot move on while the other
     * field is bad; each check shows its own toast.
     */
    @Override
    public void onFocusChange( View v, boolean hasFocus ) {

        // focus "perdu en contrôle la durée
        if (v.getId() == R.id.main_activity_duree_value && !hasFocus) {
            mDureeIsOk = checkDuree();
            // Durée mal formattée : message d'erreur
            if (!mDureeIsOk) {
                Toast.makeText( this, "Saisir sous la forme HHMMSS", Toast.LENGTH_LONG ).show();
            }

            if (!mRepetIsOk) {
                mDuree.clearFocus();
                mRepet.requestFocus();
            }
        }

        // Focus reçu on contrôle la répétition
        if (v.getId() == R.id.main_activity_repet_value && hasFocus) {
            if (!mDureeIsOk) {
                mRepet.clearFocus();
                mDuree.requestFocus();
            }
            mRepetIsOk = checkRepet();
            if (!mRepetIsOk) {
                Toast.makeText( this, "Valeur mini 1", Toast.LENGTH_LONG ).show();
            }
        }

        // focus "perdu en contrôle la repetition
        if (v.getId() == R.id.main_activity_repet_value && !hasFocus) {

            mRepetIsOk = checkRepet();
            if (!mRepetIsOk) {
                Toast.makeText( this, "Valeur invalide", Toast.LENGTH_LONG ).show();
            }
        }

        // Champ durée bloqué !
        if (v.getId() == R.id.main_activity_duree_value && hasFocus) {
            if (!mRepetIsOk) {
                mDuree.clearFocus();
                mRepet.requestFocus();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Runs on every edit, including the timer's own updates, and rejects only empty text and
        // the exact string "0"; "00" passes here until checkRepet runs on the next focus change.
        mRepetIsOk = mRepet.getText().length() != 0 && !mRepet.getText().toString().equals( "0" );
    }

    }
