/*
 * Lets the signed-in user change the numeric access code. onCreateView stores the inflated view
 * and the database singleton in fields, installs the toolbar on the GestionFragment host and wires
 * the button to modifierCode, which reads those fields, so a click can only act after onCreateView
 * has run. modifierCode checks the current code, then the new one, then the confirmation, stopping
 * at the first failure with an error on that field, and writes the user back only when all three
 * pass.
 */
package fr.evroza.pirouetteanimateur.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Users;

import timber.log.Timber;

/**
 * Changement du code d'acces (PIN) : code actuel, nouveau code et confirmation. Le code est un
 * nombre, compare comme tel, comme le fait ReLoginActivity.
 */
public class ModificationPINFragment extends Fragment {

    /** View de la page*/
    private View rootView;
    /** BDD */
    private PirouetteDatabaseHandler instanceBDD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_modification_pin, container, false);

        // BDD
        instanceBDD = PirouetteDatabaseHandler.getInstance(getActivity().getApplicationContext());

        // Set the Toolbar and the navigation drawer; the host activity must be a GestionFragment
        ((GestionFragment) getActivity()).installerToolbar((Toolbar) rootView.findViewById(R.id.toolbar),
                getString(R.string.ecran_modification_pin_titre), R.id.nav_mdp);

        final Button button = (Button) rootView.findViewById(R.id.buttonModifierCode);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifierCode();
            }
        });

        return rootView;
    }

    private void modifierCode() {
        Timber.d("modifierCode");

        EditText editTextAncienCode = (EditText) rootView.findViewById(R.id.editTextAncienCode);
        EditText editTextNouveauCode = (EditText) rootView.findViewById(R.id.editTextNouveauCode);
        EditText editTextConfirmationCode = (EditText) rootView.findViewById(R.id.editTextConfirmationCode);

        // Clears errors left by a previous attempt, so only the field that fails this time shows
        // one.
        editTextAncienCode.setError(null);
        editTextNouveauCode.setError(null);
        editTextConfirmationCode.setError(null);

        Users user = instanceBDD.getUser();

        // Un code vide ou non numerique est considere comme faux
        boolean ancienCorrect;
        try {
            // Compared as numbers: with a stored PIN of 42, both "42" and "042" match; empty or
            // non-numeric text, or a number beyond int range, throws and counts as wrong.
            ancienCorrect = user.getPin_user() == Integer.parseInt(editTextAncienCode.getText().toString());
        } catch (NumberFormatException e) {
            ancienCorrect = false;
        }
        if (!ancienCorrect) {
            editTextAncienCode.setError(getString(R.string.code_acces_erreur_ancien));
            editTextAncienCode.requestFocus();
            // The wrong current code is erased so it must be typed again.
            editTextAncienCode.setText("");
            return;
        }

        // Le nouveau code doit etre un nombre, comme le lit ReLoginActivity
        String nouveauCode = editTextNouveauCode.getText().toString();
        int nouveauPin;
        try {
            nouveauPin = Integer.parseInt(nouveauCode);
        } catch (NumberFormatException e) {
            // An empty field gets the required-field message; any other unparseable text, such as
            // "12a", gets the format message.
            editTextNouveauCode.setError(getString(nouveauCode.isEmpty() ? R.string.error_field_required : R.string.ecran_modification_pin_erreur_format));
            editTextNouveauCode.requestFocus();
            return;
        }

        // The confirmation is compared as text, not as a number, so "0042" confirmed by "42" is
        // refused.
        if (!nouveauCode.equals(editTextConfirmationCode.getText().toString())) {
            editTextConfirmationCode.setError(getString(R.string.ecran_modification_pin_erreur_confirmation));
            editTextConfirmationCode.requestFocus();
            editTextConfirmationCode.setText("");
            return;
        }

        // On enregistre le nouveau code
        user.setPin_user(nouveauPin);
        // Stores the parsed value, so leading zeros are lost: "0042" is saved as 42, which the
        // numeric check of the current code still accepts later.
        instanceBDD.updateUser(user);

        // Fields are cleared only after a successful save; a failed check leaves the other fields
        // as typed.
        editTextAncienCode.setText("");
        editTextNouveauCode.setText("");
        editTextConfirmationCode.setText("");
        Toast.makeText(getActivity(), getString(R.string.ecran_modification_pin_ok), Toast.LENGTH_SHORT).show();
    }
}
