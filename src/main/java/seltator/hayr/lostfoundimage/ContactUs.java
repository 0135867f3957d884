/*
 * Shows the support contact screen and turns its email address and two phone numbers into actions.
 * Tapping the address opens a mail-app chooser addressed to it, and tapping either number opens
 * the dialer with that number filled in. Each listener reads the tapped view's text at click time,
 * so whatever the layout shows is what gets used. A separate share path lists every app that
 * accepts plain-text sends in a dialog, and sends a fixed message straight to the app the user
 * picks.
 */
package seltator.hayr.lostfoundimage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import seltator.hayr.R;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.List;

public class ContactUs extends BaseFragment {
	/**
	 * Bound in initView; the email listener reads tv_support_email directly, while the phone
	 * listeners read the clicked view instead.
	 */
	ATextView tv_support_email, tv_phone_no1, tv_phone_no2;

	@Override
	public int getLayoutResID() {
		return R.layout.contact_us;
	}

	@Override
	public void initView(View view) {
		activity.setHeader("CONTACT US");
		tv_support_email = (ATextView) getView(R.id.textView_support_email);
		tv_phone_no1 = (ATextView) getView(R.id.textView_support_phone1);
		tv_phone_no2 = (ATextView) getView(R.id.textView_support_phone2);
		
		// Each view gets its own listener instance; none of them hold state, so rebinding on a new
		// initView is harmless.
		tv_support_email.setOnClickListener(new EmailClickListener());
		tv_phone_no1.setOnClickListener(new PhoneOneClickListener());
		tv_phone_no2.setOnClickListener(new PhoneTwoClickListener());
	}

	/**
	 * Row positions in the dialog match positions in the adapter's list, so the click index passed
	 * as which goes straight to sendApk before the dialog closes.
	 */
	private void share() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity).setTitle("Choose Application").setCancelable(false);
		final Adapter adapter = new Adapter();
		alert.setAdapter(adapter, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				adapter.sendApk(which);
				dialog.dismiss();

			}
		});

		AlertDialog dialog = alert.create();
		// The builder was marked non-cancelable, but this call on the built dialog lets back or an
		// outside tap close it after all.
		dialog.setCancelable(true);
		dialog.show();
		ListView listview = dialog.getListView();
		// Draws a 2-pixel mid-grey line between the app rows of the shown list.
		listview.setDivider(new ColorDrawable(Color.rgb(128, 128, 128)));
		listview.setDividerHeight(2);
	}

	public static void newInstanceWithAddToBackstack(BaseActivity activity, int layout) {
		// Passing true asks the loader to add the new fragment to the back stack, so back returns
		// to the previous screen.
		Utilities.loadFragment(activity, new ContactUs(), layout, true);
	}

	/**
	 * Queries the package manager once, at construction, for activities that handle ACTION_SEND
	 * with text/plain. The list is fixed for the dialog's life, and with no matching app it is
	 * empty, so the dialog shows no rows.
	 */
	class Adapter extends BaseAdapter {
		List<ResolveInfo> list;

		public Adapter() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			list = activity.getPackageManager().queryIntentActivities(intent, 0);

		}

		public int getCount() {
			return list.size();
		}

		/**
		 * setPackage limits the intent to the chosen app, so no system chooser appears. The
		 * message text ends with this app's package name appended after the fixed lines.
		 */
		private void sendApk(int index) {
			String packageName = list.get(index).activityInfo.packageName;

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "Demoapp\n\nDemo.....\nDownload this App from Play Store " +
			"https://play.google.com/store/apps/details?id=seltator.hayr\n" +
			"&referrer=utm_source%3Dgoogle\n" +
			"%26utm_medium%3Dcpc\n" +
			"%26utm_term%3Drunning%252Bshoes\n" +
			"%26utm_content%3DdisplayAd1\n" +
			"%26utm_campaign%3Dshoe%252Bcampaign"
			+ activity.getPackageName());
			intent.setType("text/plain");
			intent.setPackage(packageName);
			startActivity(intent);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView. Label and icon both
			// come from the resolved activity through the package manager.
			View view = LayoutInflater.from(activity).inflate(R.layout.list_items, null);
			((TextView) view.findViewById(R.id.text)).setText(list.get(position).loadLabel(activity.getPackageManager()));
			((ImageView) view.findViewById(R.id.image)).setImageDrawable(list.get(position).loadIcon(activity.getPackageManager()));
			return view;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
	}

	public class InstallReferrerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("referrer");
        }
    }
	
	class EmailClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Uri.fromParts encodes the address as the mailto recipient, and SENDTO with mailto
			// limits the chooser to mail clients. Subject and body start empty.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",tv_support_email.getText().toString(), null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
			
		}
		
	}
	
	class PhoneOneClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + ((TextView)v).getText().toString()));
			startActivity(callIntent);		
		}		
	}
	
	class PhoneTwoClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Same as the first number's listener. It reads the clicked view's text, so it dials
			// whatever the second view shows.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + ((TextView)v).getText().toString()));
			startActivity(callIntent);
	
		}
		
	}
	
}
