/*
 * Hosts three fragment panes, find, connect and help, in one layout. It switches between them by
 * changing the LinearLayout weights of their FrameLayout containers rather than replacing
 * fragments. onCreate adds the fragments once, wires the three image buttons and picks the
 * starting weights: phones, whose layout lacks TabletView, are locked to portrait and show only
 * the connect pane, while tablets show connect beside find. Each button listener swaps the button
 * backgrounds to mark the selection and then re-weights the panes through setWeightOnView. The
 * find and help listeners also call onResume on a shared activity instance to refresh it.
 */
package com.bt.mnie.wispr;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bt.mnie.mx.R;
import com.bt.mnie.settingsScreens.SettingsMain;

public class CoreActivity extends FragmentActivity  {
	private static final String TAG = CoreActivity.class.getName();
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_base);

        // Fragments are added only on first creation, because after recreation the FragmentManager
        // restores the existing ones and adding them again would stack duplicates in each
        // container.
        if ( savedInstanceState == null ) {
	        Log.d(TAG, "New fragments");
	        FragmentTransaction Trans = this.getSupportFragmentManager().beginTransaction();
	        Trans.add(R.id.map_view_tabcontent, new FindFragment(), null);
	        Trans.add(R.id.status_view_tabcontent, new ConnectFragment(), null);
	        Trans.add(R.id.help_view_tabcontent, new HelpFragment(), null);
	        Trans.commit();
        }
        
        ImageView helpButton = (ImageView) findViewById(R.id.helpbutton);
        helpButton.setOnClickListener(helpListener);
        ImageView mapButton = (ImageView) findViewById(R.id.mapbutton);
        mapButton.setOnClickListener(mapListener);
        ImageView statusButton = (ImageView) findViewById(R.id.statusbutton);
        statusButton.setOnClickListener(statusListener);
        
        // Whether the inflated layout contains a TabletView decides the phone or tablet behaviour
        // here and in every listener.
        if (findViewById(R.id.TabletView) == null) {
        	// mobile view
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	setWeightOnView(R.id.status_view_tabcontent, 1.0f);
        	setWeightOnView(R.id.map_view_tabcontent, 0.0f);
        	setWeightOnView(R.id.help_view_tabcontent, 0.0f);
        } else {
        	// On a tablet the connect pane gets weight 0.33 and the find pane 0.66, a one-to-two
        	// split, while help gets 0 and takes no weighted space.
        	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        		setWeightOnView(R.id.status_view_tabcontent, 0.33f);
        		setWeightOnView(R.id.map_view_tabcontent, 0.66f);
        		setWeightOnView(R.id.help_view_tabcontent, 0.0f);
            } else {
            	setWeightOnView(R.id.status_view_tabcontent, 0.33f);
        		setWeightOnView(R.id.map_view_tabcontent, 0.66f);
        		setWeightOnView(R.id.help_view_tabcontent, 0.0f);
            }
        }
    }
    
    /**
     * Looks up the container by id and does nothing if the current layout lacks it. The layout
     * params are cast to LinearLayout.LayoutParams, so each container must sit directly inside a
     * LinearLayout or a ClassCastException follows.
     */
    private void setWeightOnView(int viewId, float weight)
    {
    	FrameLayout view = (FrameLayout)findViewById(viewId);
    	if (view != null)
    	{
    		LinearLayout.LayoutParams par = (LinearLayout.LayoutParams)view.getLayoutParams();
    		par.weight = weight;
    		// Setting the params again is what requests a new layout pass. Changing the weight
    		// field alone would not resize the view.
    		view.setLayoutParams(par);
    	}
    }
    
    private View.OnClickListener statusListener = new View.OnClickListener() {
		public void onClick(View view) {
			findViewById(R.id.statusbutton).setBackgroundResource(R.drawable.connect_btn_selected_android);
			findViewById(R.id.mapbutton).setBackgroundResource(R.drawable.find_btn_unselected_android);
			findViewById(R.id.helpbutton).setBackgroundResource(R.drawable.help_btn_unselected_android);
			
			// If we're running on a tablet, leave the Find view shown, but only shown partially, otherwise hide it
			if (findViewById(R.id.TabletView) != null) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            		setWeightOnView(R.id.status_view_tabcontent, 0.33f);
            		setWeightOnView(R.id.map_view_tabcontent, 0.66f);
            		setWeightOnView(R.id.help_view_tabcontent, 0.0f);
                } else {
                	setWeightOnView(R.id.status_view_tabcontent, 0.33f);
            		setWeightOnView(R.id.map_view_tabcontent, 0.66f);
            		setWeightOnView(R.id.help_view_tabcontent, 0.0f);
                }
			} else {
				// On a phone the connect pane takes all the weight (1.0) and the other two get 0,
				// which in effect shows one pane at a time.
				setWeightOnView(R.id.status_view_tabcontent, 1.0f);
	        	setWeightOnView(R.id.map_view_tabcontent, 0.0f);
	        	setWeightOnView(R.id.help_view_tabcontent, 0.0f);
			}
		}
	};
    
    private View.OnClickListener mapListener = new View.OnClickListener() {
		public void onClick(View view) {
			findViewById(R.id.statusbutton).setBackgroundResource(R.drawable.connect_btn_unselected_android);
			findViewById(R.id.mapbutton).setBackgroundResource(R.drawable.find_btn_selected_android);
			findViewById(R.id.helpbutton).setBackgroundResource(R.drawable.help_btn_unselected_android);

			if (findViewById(R.id.TabletView) != null) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        		setWeightOnView(R.id.status_view_tabcontent, 0.33f);
	        		setWeightOnView(R.id.map_view_tabcontent, 0.66f);
	        		setWeightOnView(R.id.help_view_tabcontent, 0.0f);
	        	} else {
	        		setWeightOnView(R.id.status_view_tabcontent, 0.33f);
	        		setWeightOnView(R.id.map_view_tabcontent, 0.66f);
	        		setWeightOnView(R.id.help_view_tabcontent, 0.0f);
	        	}
			} else {
				// The phone case mirrors the connect tab, giving the find pane weight 1.0 and the
				// other two 0.
				setWeightOnView(R.id.map_view_tabcontent, 1.0f);
	        	setWeightOnView(R.id.status_view_tabcontent, 0.0f);
	        	setWeightOnView(R.id.help_view_tabcontent, 0.0f);
			}

			/* Refresh FindTabActivity when its tab is shown */
        	try {
        		FindTabActivity findTabActivity = FindTabActivity.getInstance();
        		findTabActivity.onResume();
        	} catch (Exception ex) {
        			// Ignored: the activity may not exist yet
        	}
		}
	};
    
    private View.OnClickListener helpListener = new View.OnClickListener() {
		public void onClick(View view) {
			findViewById(R.id.statusbutton).setBackgroundResource(R.drawable.connect_btn_unselected_android);
			findViewById(R.id.mapbutton).setBackgroundResource(R.drawable.find_btn_unselected_android);
			findViewById(R.id.helpbutton).setBackgroundResource(R.drawable.help_icon_pressed);

			// On a tablet help takes the 0.66 share in place of find, and connect keeps its 0.33.
			if (findViewById(R.id.TabletView) != null) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        		setWeightOnView(R.id.status_view_tabcontent, 0.33f);
	        		setWeightOnView(R.id.map_view_tabcontent, 0.0f);
	        		setWeightOnView(R.id.help_view_tabcontent, 0.66f);
	        	} else {
	        		setWeightOnView(R.id.status_view_tabcontent, 0.33f);
	        		setWeightOnView(R.id.map_view_tabcontent, 0.0f);
	        		setWeightOnView(R.id.help_view_tabcontent, 0.66f);
	        	}
			} else {
				// On a phone help takes weight 1.0 and the other panes collapse to 0.
				setWeightOnView(R.id.map_view_tabcontent, 0.0f);
	        	setWeightOnView(R.id.status_view_tabcontent, 0.0f);
	        	setWeightOnView(R.id.help_view_tabcontent, 1.0f);
			}

			/* Refresh SettingsMain when its tab is shown */
        	try {
        		// Any failure here is swallowed in the same way as the find refresh, so the help
        		// pane stays shown.
        		SettingsMain sm = SettingsMain.getInstance();
        		sm.onResume();
        	} catch (Exception ex) {
        			// Ignored: the activity may not exist yet
        	}
		}
	};
	
}
