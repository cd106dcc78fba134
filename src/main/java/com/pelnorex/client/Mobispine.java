package com.pelnorex.client;

import app.ui.AppController;
import app.BaseMidlet;
import app.ui.NetworkMonitor;
import app.ui.Settings;

import javax.microedition.midlet.MIDletStateChangeException;

public class Mobispine extends BaseMidlet {

	
	public final void startApp() throws MIDletStateChangeException {
		try {
			super.startApp();
			if( super.display != null )
			{
				// startApp can run again after a pause, so the controller is created and shown
				// only once.
				if( super.controller == null )
				{
					super.controller = AppController.getInstance();
					super.controller.midlet = this;
					if (super.controller == null) {
						throw new Exception("PelnoRexMidlet.startApp controller is null");
					}
					super.controller.show(super.display);
				}
				
				//Default to 'online'
				boolean showNetError = true;
				if(Settings.getInstance().platformInfo!=null)
				{
					showNetError = !Settings.getInstance().platformInfo.offline;
				}
				
				// Network errors are shown unless platform info marks the device offline.
				NetworkMonitor.getInstance().enabled = showNetError;
				
				//No saved state yet?
				if( !hasSavedState()  )
				{
					//Show intro splash
					this.showSplash(1000);
					
					//Only refresh the display if the app hasn't been restarted
					if (!super.pendingRestart) {
						super.controller.refreshDisplay();
					}
				}//Saved state exists
				else
				{
					this.showSplash(startDelay);
				}
				//Done restarting
				if( super.pendingRestart )
					super.pendingRestart = false;

			}
			else
			{//Closed because no display is available
				shutdown();
				// Cleanup runs before the platform is told the MIDlet is destroyed.
				this.notifyDestroyed();
			}
		
		}//Capture all errors
		catch (Throwable err) {
			// Errors as well as exceptions go to handleError.
			this.handleError(err);
		}
	}

}
