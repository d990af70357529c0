/*
 * Fills the info screen's single text view with the app name and the installed version name,
 * through the txtInfo format string.
 */
package de.dorravia.bordkasse;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class InfoFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";

    public static InfoFragment newInstance(Integer param1) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.info_fragment, container, false);
        // Stays empty if the package lookup fails, so the text is still shown, only without a
        // version.
        String version = "";
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView txtInfo = (TextView) rootView.findViewById(R.id.txtInfo);
        txtInfo.setText(getString(R.string.txtInfo, getString(R.string.app_name), version));
        return rootView;
    }
}
