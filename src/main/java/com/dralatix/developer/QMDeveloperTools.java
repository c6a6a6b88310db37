package com.dralatix.developer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.IOUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class QMDeveloperTools {
	
	public static enum DEV_CONSOLE_KEYS {
		left,
		right
	}
	
	/**
	 * Seven keys that yield showDevTools when they match the newest presses. Both arrays are read
	 * from their last element backwards against the press history, so only the tail of that
	 * history matters.
	 */
	public static DEV_CONSOLE_KEYS[] DEV_CONSOLE_UNLOCK_COMBINATION = new DEV_CONSOLE_KEYS[]{DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.right};
	/**
	 * Six keys that yield exportLogsAuto. Reversed, this reads R,R,R,L,L,L while the unlock
	 * sequence reversed reads R,L,L,..., so the two part ways at the second newest press.
	 */
	public static DEV_CONSOLE_KEYS[] DEV_AUTO_LOG_EXPORT_UNLOCK_COMBINATION = new DEV_CONSOLE_KEYS[]{DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.left, DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.right, DEV_CONSOLE_KEYS.right};
	
	public static enum DEV_CONSOLE_ACTIONS {
		showDevTools,
		exportLogsAuto
	}
	
	/**
	 * Callers pass an option's label to exportLogbackAppLogs, which compares it with equals, so
	 * the label must match exactly, case included.
	 */
	public enum DEV_LOG_OPTIONS {
	    All_Logs("All Logs"),
		Todays_Logs("Today's Logs");
	    private String label;
	    DEV_LOG_OPTIONS(String str){
	        this.label=str;
	    }
	    public String getLabel(){
	        return this.label;
	    }
	}

	/* 
	 * Logs can be located at:
	 * 
	 * 1) /DralaTix/logs/
	 * 2) /DralaTix/{App Name}{App Id}/logcat.txt
	 */
	public static void exportLogbackAppLogs(Context context, String selectedOptionLabel) {
		String appName = context.getString(R.string.AppName);
		String appId = QPMultiEventManagerImpl.getInstance().getAppId();
		String directoryPathFileIn = Environment.getExternalStorageDirectory().getPath() + "/DralaTix//logs/";
		File logsDir = new File(directoryPathFileIn);
		File logFile = null;

		// All_Logs zips the whole logs directory into All_Logs.zip, placed inside that same
		// directory.
		if (DEV_LOG_OPTIONS.All_Logs.getLabel().equals(selectedOptionLabel)){
			logFile = new File(logsDir,"All_Logs.zip");
			IOUtility.zipAllFilesInDirectory(logsDir, logFile);
		}else if (DEV_LOG_OPTIONS.Todays_Logs.getLabel().equals(selectedOptionLabel)){
		    // Today's option takes the single most recently modified entry in the directory,
		    // whatever its date. An unreadable or empty directory logs an error and nothing is
		    // shared.
		    File[] files = logsDir.listFiles();
		    if(files == null || files.length == 0){
		        QL.with(context).e("No log files found in "+directoryPathFileIn);
		        return;
		    }
		    File latest = files[0];
		    for(File file :files){
		        // Strict greater-than keeps the earlier-listed file when modification times tie.
		        if(file.lastModified() > latest.lastModified()){
		            latest = file;
		        }
		    }
			logFile = new File(logsDir,"Todays_Logs.zip");
			IOUtility.zipFile(latest, logFile);
		}else{
			// A label that matches neither option is logged and nothing is shared.
			QL.with(context).e("Illegal Option: "+selectedOptionLabel+" is selected");
			return;
		}

		Uri path = Uri.parse("file://"+logFile.getAbsolutePath());
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log file for "+appName+"-"+appId);
		QL.with(context).i("Log file Path = "+path);
		emailIntent.putExtra(Intent.EXTRA_STREAM, path);
		context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		ActivityUtility.showShortToastMessage(context, "Logs exported!");
	}

	public static void exportSystemLogs(Context context) {
		
		String appName = context.getString(R.string.AppName);
		String appId = QPMultiEventManagerImpl.getInstance().getAppId();
		
		// Spaces are replaced across the whole path, so an app name of "Napa Expo" with id "12"
		// gives .../DralaTix/Napa_Expo12.
		String targetLocation = (Environment.getExternalStorageDirectory().getPath() + "/DralaTix/" + appName + appId).replace(" ", "_");
		File targetLocationDir = new File(targetLocation);
		targetLocationDir.mkdirs();
		File logFile = new File(targetLocation, "logcat.txt" );
		// An existing logcat.txt is deleted, otherwise an empty one is created, and a creation
		// failure is logged and ends the export. FileOutputStream below creates the file again
		// when it is absent, so each run starts from an empty file.
		if(logFile.exists()) {
			logFile.delete();
		} else {
			try {
				logFile.createNewFile();
			} catch (Exception e) {
				QL.with(context).e("Could not create file at " + logFile.getAbsolutePath(), e);
				return;
			}
		}
		try {
			// -d dumps the current log buffer and exits, so the read loop ends. -v threadtime adds
			// date, time, pid and tid, and *:D keeps Debug and above for every tag.
			Process process = Runtime.getRuntime().exec("logcat -d -v threadtime *:D");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			FileOutputStream fileOut = new FileOutputStream(logFile);
			OutputStreamWriter writer = new OutputStreamWriter(fileOut);

			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				// readLine strips line endings, so a newline is written back after each line.
				writer.write(line + "\n");
			}
			writer.flush();
			writer.close();

		} catch (Exception e) {
			// Any failure running logcat or writing the file is logged and ends the export before
			// anything is shared.
			QL.with(context).e("Could not write logs to file at " + logFile.getAbsolutePath(), e);
			return;
		}
		
		Uri path = Uri.parse("file://"+logFile.getAbsolutePath());
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log file for "+appName+"-"+appId);
		QL.with(context).i("Log file Path = "+path);
		emailIntent.putExtra(Intent.EXTRA_STREAM, path);
		context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		ActivityUtility.showShortToastMessage(context, "Logs exported!");
	}

	/**
	 * Returns showDevTools when the newest presses end with the full unlock sequence,
	 * exportLogsAuto when they end with the full auto-export sequence, or null otherwise, which
	 * includes an empty list and too few presses.
	 */
	private static DEV_CONSOLE_ACTIONS checkDevConsoleUnlockCombination(ArrayList<DEV_CONSOLE_KEYS> listOfButtonPresses) {
		
		DEV_CONSOLE_ACTIONS actionToPerform = null;
		
		boolean patternIsGoodSoFarUnlock = true;
		int indexForUnlockCodeCheck = DEV_CONSOLE_UNLOCK_COMBINATION.length - 1;
		
		boolean patternIsGoodSoFarAutoLogExport = true;
		int indexForAutoLogExportCodeCheck = DEV_AUTO_LOG_EXPORT_UNLOCK_COMBINATION.length - 1;

		boolean soFarSoGood = true;
		int buttonPressIndex = listOfButtonPresses.size() - 1;
		// Walk the presses backwards, matching both combinations from their last key
		while (buttonPressIndex > -1 && indexForUnlockCodeCheck > -1 && indexForAutoLogExportCodeCheck > -1 && soFarSoGood) {
			
			// A mismatch clears that pattern's flag for good. The loop stops when the presses run
			// out, when either sequence is fully matched or when both flags are false.
			if(DEV_CONSOLE_UNLOCK_COMBINATION[indexForUnlockCodeCheck].equals(listOfButtonPresses.get(buttonPressIndex))) {
				indexForUnlockCodeCheck--;
			}
			else {
				patternIsGoodSoFarUnlock = false;
			}
			
			if(DEV_AUTO_LOG_EXPORT_UNLOCK_COMBINATION[indexForAutoLogExportCodeCheck].equals(listOfButtonPresses.get(buttonPressIndex))) {
				indexForAutoLogExportCodeCheck--;
			}
			else {
				patternIsGoodSoFarAutoLogExport = false;
			}
			
			// thisOrThis stays true while at least one pattern is still intact.
			soFarSoGood = thisOrThis(patternIsGoodSoFarUnlock, patternIsGoodSoFarAutoLogExport);
			
			buttonPressIndex--;
		}
		
		// A flag that survived the loop counts only when every key was matched. Example: presses
		// R,L,R,L,L,R match the last six unlock keys but leave its index at 0, and auto-export
		// fails on the second step, so the result is null.
		if(patternIsGoodSoFarUnlock) {
            if(indexForUnlockCodeCheck == -1) {
                patternIsGoodSoFarUnlock = true;
            }
            else {
                patternIsGoodSoFarUnlock = false;
            }
		}
		
		// Unlock is checked first, and auto-export is considered only when unlock did not match.
		// Example: presses L,L,L,R,R,R fail unlock on the second step and bring the auto-export
		// index to -1 after six steps, so exportLogsAuto is returned.
		if(patternIsGoodSoFarUnlock) {
			actionToPerform = DEV_CONSOLE_ACTIONS.showDevTools;
		}

		else if(patternIsGoodSoFarAutoLogExport) {
            if(indexForAutoLogExportCodeCheck == -1) {
                patternIsGoodSoFarAutoLogExport = true;
            }
            else {
                patternIsGoodSoFarAutoLogExport = false;
            }
			
			if(patternIsGoodSoFarAutoLogExport) {
				actionToPerform = DEV_CONSOLE_ACTIONS.exportLogsAuto;
			}
		}
		
		return actionToPerform;
	}
	
	/*
	 * HELPER METHOD
	 */
	private static boolean thisOrThis(boolean ...next) {
		// ORs all arguments; with no arguments the result is false.
		boolean finalValue = false;
		for(boolean nex : next) {
			finalValue = finalValue | nex;
		}
		return finalValue;
	}

	/**
	 * Returns true when the presses completed a combination and its action was started, false
	 * otherwise. qpQuickEvent is read only to pass its app id to the developer settings screen.
	 */
	public static boolean scanAndLaunchDevConsoleAction(Context context, ArrayList<DEV_CONSOLE_KEYS> listOfButtonPresses, QPQuickEvent qpQuickEvent) {

		boolean launched = false;

		DEV_CONSOLE_ACTIONS actionToPerform = QMDeveloperTools.checkDevConsoleUnlockCombination(listOfButtonPresses);
		if(actionToPerform != null) {
			switch(actionToPerform) {
			case showDevTools:
				Bundle extras = new Bundle();
				extras.putString("snapEventAppId", qpQuickEvent.getAppId());
				Intent intent = new Intent(context, QMDeveloperSettingsFragmentActivity.class);
				intent.putExtras(extras);
				context.startActivity(intent);
				launched = true;
				break;
			case exportLogsAuto:
				// The auto-export combination always shares the most recently modified log file.
				exportLogbackAppLogs(context,DEV_LOG_OPTIONS.Todays_Logs.getLabel());
				launched = true;
				break;
			default:
				break;
			}
		}

		return launched;
	}
}
