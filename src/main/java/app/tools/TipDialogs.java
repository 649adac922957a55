/*
 * Shows tip dialogs that each stop appearing once their "don't show again" checkbox has written
 * true to a boolean key in the default SharedPreferences. Each method returns early when its flag
 * is set. Otherwise it builds an AlertDialog from a layout, shows it, and only then looks up the
 * text view and checkbox inside it. showPrivacyPolicyTip starts a chain: its close button leads on
 * to showGeneralTip, and both of its buttons request runtime permissions on devices that support
 * them.
 */
package app.tools;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralteto.barcodeapppro.R;

public class TipDialogs {

    /**
     * requestPermissions exists only from API 23, so callers check supportsRuntimePermissions
     * first. The result is delivered to the activity's onRequestPermissionsResult with request
     * code 200.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected static void requestAppPermissions(Activity activity) {

        String[] permissionList = {
                Manifest.permission.CAMERA,
                Manifest.permission.FLASHLIGHT,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        activity.requestPermissions(permissionList, 200);
    }

    protected static boolean supportsRuntimePermissions() {
        // True from API 23 upward, since LOLLIPOP_MR1 is API 22.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Shows the crud_help layout unless crudOpenTip is already true.
     */
    public static void showCrudTip(final Activity activity) {

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);

        // The dialog is only reached while this flag is false, so the checkbox below always starts
        // unchecked.
        boolean loadCrudHelp = prefs.getBoolean("crudOpenTip", false);

        if(loadCrudHelp){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.crud_help, null));
        // An empty listener is enough, because an AlertDialog button dismisses the dialog after
        // its listener runs.
        builder.setPositiveButton(R.string.btnCloseDialog, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setTitle(activity.getString(R.string.ipucuTitle));

        dialog.show();


        // Looked up after show(), because the custom view is only installed into the dialog once
        // it is shown; before that, findViewById would return null.
        CheckBox showTipAgain = dialog.findViewById(R.id.crudHelpShowTipAgain);

        showTipAgain.setChecked(loadCrudHelp);
        showTipAgain.setText(activity.getString(R.string.ipucuDontShowAgain));
        showTipAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                SharedPreferences.Editor ed = prefs.edit();

                // Checking writes true, which makes later calls return early; unchecking in the
                // same session writes false again. commit writes synchronously.
                ed.putBoolean("crudOpenTip", isChecked);
                ed.commit();
            }
        });
    }

    /**
     * Follows the same flow as showCrudTip, using tip_layout, an HTML message and the key
     * hesapModeOpenTip.
     */
    public static void showHesapModeTip(final Activity activity) {

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);

        boolean loadHesapModeTip = prefs.getBoolean("hesapModeOpenTip", false);

        if(loadHesapModeTip){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.tip_layout, null));
        builder.setPositiveButton(R.string.btnCloseDialog, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setTitle(activity.getString(R.string.ipucuTitle));



        dialog.show();

        TextView tv = dialog.findViewById(R.id.tipTextView);

        // Html.fromHtml renders the markup in the message, and the scrolling movement method lets
        // long text scroll inside the TextView.
        tv.setText(Html.fromHtml(activity.getString(R.string.hesapModeIpucuMessage)));
        tv.setMovementMethod(new ScrollingMovementMethod());

        CheckBox showTipAgain = dialog.findViewById(R.id.showTipAgain);

        showTipAgain.setChecked(loadHesapModeTip);
        showTipAgain.setText(activity.getString(R.string.ipucuDontShowAgain));
        showTipAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                SharedPreferences.Editor ed = prefs.edit();

                ed.putBoolean("hesapModeOpenTip", isChecked);
                ed.commit();
            }
        });
    }

    /**
     * When openPrivacyPolicy is already true, this goes straight to showGeneralTip and requests no
     * permissions.
     */
    public static void showPrivacyPolicyTip(final Activity activity) {

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);


        boolean openPrivacyPolicy = prefs.getBoolean("openPrivacyPolicy", false);

        if(openPrivacyPolicy){
            showGeneralTip(activity);

            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.tip_layout, null));
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick one of
        // the two buttons, and both of them request permissions.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.homePolicy, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the policyLink address in whatever app handles ACTION_VIEW; this path does
                // not go on to showGeneralTip.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.policyLink))));
                if(supportsRuntimePermissions()) {
                    requestAppPermissions(activity);
                }


            }
        })
                .setNegativeButton(R.string.btnCloseDialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closing leads into the general tip, which returns at once if openTip is
                        // already set.
                        showGeneralTip(activity);
                        if(supportsRuntimePermissions()) {
                            requestAppPermissions(activity);
                        }
                    }
                });


        final AlertDialog dialog = builder.create();
        dialog.setTitle(activity.getString(R.string.privacyTitle));
        dialog.show();

        TextView tv = dialog.findViewById(R.id.tipTextView);

        tv.setMovementMethod(LinkMovementMethod.getInstance());

        tv.setText(Html.fromHtml(activity.getString(R.string.privacyMessage)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());


        CheckBox showTipAgain = dialog.findViewById(R.id.showTipAgain);

        showTipAgain.setChecked(openPrivacyPolicy);
        showTipAgain.setText(activity.getString(R.string.ipucuDontShowAgain));
        showTipAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                SharedPreferences.Editor ed = prefs.edit();

                // Once true, later calls skip this dialog and go straight to the general tip.
                ed.putBoolean("openPrivacyPolicy", isChecked);
                ed.commit();
            }
        });


    }

    /**
     * Shows the general tip unless openTip is true. showPrivacyPolicyTip calls it when its own
     * flag is set or when its close button is pressed.
     */
    public static void showGeneralTip(final Activity activity){
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);


        boolean showTipOpened = prefs.getBoolean("openTip", false);
        if (showTipOpened){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.tip_layout, null));
        builder.setPositiveButton(R.string.btnCloseDialog, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setTitle(activity.getString(R.string.ipucuTitle));

        dialog.show();


        TextView tv = dialog.findViewById(R.id.tipTextView);

        tv.setMovementMethod(LinkMovementMethod.getInstance());

        tv.setText(Html.fromHtml(activity.getString(R.string.ipucuMessage)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());


        CheckBox showTipAgain = dialog.findViewById(R.id.showTipAgain);

        showTipAgain.setChecked(showTipOpened);
        showTipAgain.setText(activity.getString(R.string.ipucuDontShowAgain));
        showTipAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                SharedPreferences.Editor ed = prefs.edit();

                // Stored under openTip, the flag checked at the top of this method and therefore
                // on both showPrivacyPolicyTip paths that lead here.
                ed.putBoolean("openTip", isChecked);
                ed.commit();
            }
        });
    }
}
