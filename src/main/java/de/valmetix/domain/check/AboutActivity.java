/*
 * Shows an about screen with the app name, its installed version name and a build date taken from
 * BuildInfo; the other detail rows in the layout are hidden.
 */
package de.valmetix.domain.check;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import build.BuildInfo;

public class AboutActivity extends BaseActivity {
   public String getBuildDate() {
      Date buildDate = BuildInfo.buildDate;
      // Formats with DateFormat.getInstance(), the default locale's short date and time style.
      return DateFormat.getInstance().format(buildDate);
   }

   public String getFormattedString(int resId, Object... formatArgs) {
      return this.getResources().getString(resId, formatArgs);
   }

   public TextView findTextView(int id) {
      return this.findViewById(id);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must come before the findTextView calls, which search this layout.
      this.setContentView(R.layout.about);

      // Any exception here, including a failed package lookup, logs the stack trace and closes the
      // screen; rows set before the failure keep their text.
      try {
         PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
         this.findTextView(R.id.txt_about_app_name).setText(this.getFormattedString(R.string.app_name));
         this.findTextView(R.id.txt_about_app_version).setText(this.getFormattedString(R.string.txt_about_version, packageInfo.versionName));
         this.findTextView(R.id.txt_about_app_version_code).setVisibility(View.GONE);
         this.findTextView(R.id.txt_about_app_package).setVisibility(View.GONE);
         this.findTextView(R.id.txt_about_api_user_name).setVisibility(View.GONE);
         this.findTextView(R.id.txt_about_api_user_password).setVisibility(View.GONE);
         this.findTextView(R.id.txt_about_api_url).setVisibility(View.GONE);
         this.findTextView(R.id.txt_about_api_kc_url).setVisibility(View.GONE);
         this.findTextView(R.id.txt_about_app_build_date).setText(this.getFormattedString(R.string.txt_about_build_date, this.getBuildDate()));
      } catch (Exception e) {
         e.printStackTrace();
         this.finish();
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      View activityName = this.findViewById(R.id.txtActivityName);
      // The title view is looked up by id and may not exist in every layout, so a missing or
      // non-TextView match is skipped.
      if(activityName != null && activityName instanceof TextView) {
         ((TextView)activityName).setText(R.string.txt_activity_name_about);
      }

   }
}
