/*
 * Map fragment that, after its view is created, calls onCreated on the Interface given to
 * setAnInterface; any exception there, including from an unset listener, is printed and swallowed.
 */
package seltator.hayr.map;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.MapFragment;

public class BaseMapFragment extends MapFragment {

	public interface Interface {

		public void onCreated();

	}

	public void setAnInterface(Interface anInterface) {
		this.anInterface = anInterface;
	}

	Interface anInterface;

	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			anInterface.onCreated();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
