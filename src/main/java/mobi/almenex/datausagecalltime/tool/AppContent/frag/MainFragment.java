/*
 * Shows the layout R.layout.main, inflating a fresh view on each onCreateView call.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.almenex.datausagecalltime.tool.R;

public class MainFragment extends Fragment {
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // A view can have only one parent, so an earlier rootView is detached from its old
		 // container before a new one is inflated or it is returned.
		 if (rootView!=null){
			 ViewGroup parent = (ViewGroup) rootView.getParent();
		        if (parent != null)
		            parent.removeView(rootView);
		    }
         try {
            return rootView = inflater.inflate(R.layout.main, container, false);
        } catch (Exception e) {
             // Inflation failed; fall back to the previously created view
        }
		return rootView;
	}

}
