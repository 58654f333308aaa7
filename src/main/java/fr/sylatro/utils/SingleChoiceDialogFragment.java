/*
 * Shows the string list passed in the arguments as a single-choice dialog with the SELECTED index
 * preselected and a cancel button. Tapping an entry closes the dialog and passes that entry's
 * index to ligueFragment.selectJournee.
 */
package fr.sylatro.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import fr.sylatro.fragments.PILigueFragment;

import java.util.List;

public class SingleChoiceDialogFragment extends DialogFragment
{
    public static final String DATA = "items";
    public static final String SELECTED = "selected";


    /**
     * Must be assigned before the user taps an entry, or the call in the item listener throws a
     * NullPointerException.
     */
    public PILigueFragment ligueFragment;

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();


        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
        dialog.setTitle("");
        dialog.setPositiveButton("Annuler", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dismiss();
            }
        });

        // Unchecked cast of the DATA value; if the key is missing the list is null and list.size()
        // throws.
        List<String> list = (List<String>) bundle.get(DATA);

        // getInt gives 0 when SELECTED is absent, so the first entry is then preselected.
        int selectedIndex = bundle.getInt(SELECTED);

        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

        dialog.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dismiss();
                ligueFragment.selectJournee(which);
            }
        });

        return dialog.create();
    }

}
