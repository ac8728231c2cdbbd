/*
 * Runs a short in-app satisfaction survey as two dialogs. presentHappiness shows a three-choice
 * rating dialog. Picking a choice saves the rating and the app version on the Parse installation,
 * then opens a follow-up dialog for that choice, which offers either the store listing or a
 * feedback email. Backing out of the first dialog instead stores the current time under
 * happinessReferenceDate in the default shared preferences. Each dialog takes its settings from
 * its arguments Bundle.
 */
package com.fenvitro.flagapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.parse.ParseInstallation;

import java.util.Date;

public class HappinessHelper {
    public static void presentHappiness(Activity context, boolean isSettingsScreen) {

        // Define the caption for the negative button
        String negativeButtonText = "Ask Me Later";
        // From the settings screen the user asked for the dialog, so the button reads Cancel
        // instead of offering to ask later.
        if (isSettingsScreen){
            negativeButtonText = "Cancel";
        }

        DialogFragment frag = new HappinessDialogFragment();
        // Handed on in the arguments, so the dialog keeps it when the framework recreates it.
        Bundle args = new Bundle();
        args.putString("negativeButtonText", negativeButtonText);
        frag.setArguments(args);
        // Shown through the activity's framework fragment manager under the tag happiness.
        frag.show(context.getFragmentManager(), "happiness");
    }

    /**
     * Cancelling the dialog (Back button or the negative button) records the current date as the
     * reference date. A public static class, so the framework can recreate it after a rotation.
     */
    public static class HappinessDialogFragment extends DialogFragment {

            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor edit = prefs.edit();
                // Stored as milliseconds since the epoch, and commit writes it before returning.
                edit.putLong("happinessReferenceDate", (new Date()).getTime());
                edit.commit();
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // Title
                builder.setTitle("What do you think of our Flag App so far?");

                // Define the dialog choices
                String[] items = {"Love It!", "Like It But...", "Don't Like It"};

                // Display the dialog's items
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    // A list-item click closes the dialog without cancelling it, so choosing a
                    // rating does not reset the reference date.
                    public void onClick(DialogInterface dialog, int which) {
                        String ratingString;
                        ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                        // which is the index into items: 0 gives love, 1 gives like, and 2 or any
                        // other index gives dislike.
                        switch (which) {
                            case 0:
                                ratingString = "love";
                                break;
                            case 1:
                                ratingString = "like";
                                break;
                            default:
                                ratingString = "dislike";
                                break;
                        }
                        currentInstallation.put("happiness", ratingString);
                        String versionName;
                        try {
                            versionName = getActivity().getPackageManager()
                                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
                            // If the version lookup fails, the stack trace is printed and only the
                            // rating is saved.
                            currentInstallation.put("happinessVersion", versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // saveEventually queues the save, so it still goes through later when
                        // there is no network now.
                        currentInstallation.saveEventually();

                        // The raw choice index is handed on as the rating, so the follow-up uses
                        // the same 0, 1, 2 scale.
                        presentFollowupForHappinessRating(getActivity(), which);
                    }
                });

                // Set the negative (cancel) button
                builder.setNegativeButton(getArguments().getString("negativeButtonText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button dismisses rather than cancels, so it calls onCancel
                        // itself to record the same reference date as Back.
                        onCancel(dialog);
                    }
                });

                return builder.create();
            }
    }

    /**
     * Shows the follow-up under the tag happinessFollowup; rating is the index chosen in the first
     * dialog.
     */
    public static void presentFollowupForHappinessRating(Activity context, int rating) {
        DialogFragment frag = new FollowupDialogFragment();
        Bundle args = new Bundle();
        args.putInt("rating", rating);
        frag.setArguments(args);
        frag.show(context.getFragmentManager(), "happinessFollowup");
    }

    /** A public static class, so the framework can recreate it after a rotation. */
    public static class FollowupDialogFragment extends DialogFragment {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                int rating = getArguments().getInt("rating");

                // Rating 0 (Love It) asks for a store review. Rating 1 and every other value ask
                // for feedback, and differ only in the message.
                switch (rating) {
                    case 0:
                        builder.setMessage("Glad to hear it! Would you consider rating us on the Play Store?");
                        builder.setPositiveButton("Rate Now",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        String package_name = "com.fenvitro.flagapp";
                                        // The market scheme opens the store app's page for this
                                        // package.
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id="
                                                        + package_name));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // When no app handles the market link, the stack trace
                                            // is printed and the dialog just closes.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        break;
                    case 1:
                        builder.setMessage("Thanks for your input! Would you mind giving us some feedback on how we can improve?");
                        builder.setPositiveButton("Give Feedback", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                giveFeedback(getActivity());
                            }
                        });
                        break;
                    default:
                        builder.setMessage("Sorry to hear that! Would you mind giving us some feedback on how we can improve?");
                        builder.setPositiveButton("Give Feedback", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               giveFeedback(getActivity());
                            }
                        });
                        break;
                }

                // A null listener means No Thanks only closes the dialog.
                builder.setNegativeButton("No Thanks", null);
                return builder.create();
            }
    }

    public static void giveFeedback( Activity context){
        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email, and the
        // subject is filled in ahead of time.
        Intent email = new Intent(Intent.ACTION_SENDTO,  Uri.fromParts(
                "mailto", "feedback@mail.example", null));
        email.putExtra(Intent.EXTRA_SUBJECT, "Flag App Feedback");
        context.startActivity(Intent.createChooser(email, "Choose Email Client"));
    }
}
