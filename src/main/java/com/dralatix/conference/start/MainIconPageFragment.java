/*
 * Builds one page of a grid of main-screen icon views from the slice of a shared icon list that
 * belongs to the page's position. onCreate restores that position from the arguments or saved
 * state. onCreateView then sizes the icon cells from the first icon's drawable, the window width
 * and a stored available height. It places the slice into horizontal rows inside a vertical page
 * and pads a short page with invisible placeholders. The row and page layouts are kept in fields
 * so onDestroy can detach the shared icon views again.
 */
package com.dralatix.conference.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.application.QMApplication;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEventBase;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.util.ArrayList;

/**
 * This class represents a page of icons on the Main Screen
 * activity. It can be displayed in the main start page as well as the swipeable
 * pages.
 */
public class MainIconPageFragment extends Fragment {

	/**
	 * Zero-based page index, multiplied by the icons per page to find the first icon of this
	 * page's slice.
	 */
	private int pagePosition;
	/**
	 * One slot per grid row, filled lazily while icons are placed; kept after building so
	 * onDestroy can detach the icons.
	 */
	private LinearLayout[] iconRowLayouts = null;
	/**
	 * Vertical container returned by onCreateView that holds the rows; also cleared in onDestroy.
	 */
	private LinearLayout pageLayout = null;

	/**
	 * Icon views for all pages, not just this one; when the constructor did not supply them,
	 * onCreateView takes them from the hosting activity.
	 */
	private ArrayList<ViewGroup> mMainIconViews;
	
	public MainIconPageFragment() {
		// onCreate always overwrites this with the argument, 0, or the saved value.
		pagePosition = -1;
	}
	
	/**
	 * Lets a caller pass the icon list directly so onCreateView does not ask the activity for it.
	 */
	public MainIconPageFragment(ArrayList<ViewGroup> mainIconViews) {		
		mMainIconViews = mainIconViews;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment without arguments shows page 0; a saved value, when present, replaces the
		// argument so the page survives recreation.
		pagePosition = getArguments() != null ? getArguments().getInt(
				QMBundleKeys.MAIN_SCREEN_PAGE_POSITION) : 0;
		if (savedInstanceState != null
				&& savedInstanceState
						.containsKey(QMBundleKeys.MAIN_SCREEN_PAGE_POSITION))
			pagePosition = savedInstanceState
					.getInt(QMBundleKeys.MAIN_SCREEN_PAGE_POSITION);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState = outState != null ? outState : new Bundle();
		// Stores the position so onCreate can read it back after the fragment is recreated.
		outState.putInt(QMBundleKeys.MAIN_SCREEN_PAGE_POSITION, pagePosition);

	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        int totalNumberOfIconsPerPage = 0;
        int numOfColumns = QPQuickEventBase.HOME_NUMBER_OF_COLUMNS;
        int numOfRows = QPQuickEventBase.HOME_NUMBER_OF_ROWS;
        // The tablet flag is read from a stored preference and falls back to the phone grid when
        // it was never written.
        boolean deviceIsTablet = QMSharedPreferenceUtility.getBooleanSharedPreferences(QMApplication.context, "deviceIsTablet", false);
        if (deviceIsTablet) {
        	numOfColumns = QPQuickEventBase.HOME_TABLET_NUMBER_OF_COLUMNS;
            numOfRows = QPQuickEventBase.HOME_TABLET_NUMBER_OF_ROWS;
        	
        }
        // Example: a 3 by 4 grid holds 12 icons per page, so page 2 starts at icon 24.
        totalNumberOfIconsPerPage = numOfColumns * numOfRows;
        
        // One-based counters for the grid cell that the next icon goes into; they drive row
        // switching and which margins an icon gets.
        int currentColumnNumber = 1;
        int currentRowNumber = 1;

        if (mMainIconViews == null) {
        	// Assumes the hosting activity is a ParentActivity; any other activity makes this cast
        	// fail.
        	mMainIconViews = ((ParentActivity) getActivity()).getMainScreenMainIconButtons();
        }

        // All rows will be stored in one vertical page layout, set its layout parameters
        LinearLayout.LayoutParams verticalPageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        // Return an empty container when there are no icons
        if (mMainIconViews == null || mMainIconViews.isEmpty()) {
        	LinearLayout layout = new LinearLayout(getActivity());
	        layout.setOrientation(LinearLayout.VERTICAL);
	        layout.setGravity(Gravity.CENTER_VERTICAL);
	        layout.setLayoutParams(verticalPageLayoutParams);
        	return layout;
        }
        
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // Build the layout parameters for the icons in the page
        LinearLayout.LayoutParams iconImageButtonLayoutParams = getMainIconLayoutParamsForDevice(mMainIconViews.get(0), 
                numOfRows, numOfColumns);

        // Wrap the image button when it is in the last column of a row 
        LinearLayout.LayoutParams lastIconRowForPageImageButtonLayoutParams = 
            new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)iconImageButtonLayoutParams);
        // Mirrors the left margin on the right for the last column's params; the helper below only
        // ever sets both to 0, so as it stands both param sets carry the same horizontal margins.
        lastIconRowForPageImageButtonLayoutParams.rightMargin = lastIconRowForPageImageButtonLayoutParams.leftMargin;

        /* 
         * Set the icons of this page into rows.
         * Each row is a separate horizontal Linear layout, one vertical Linear layout contains all rows.
         * The icons in the first row get no top margin.
         * The last icon in each row is wrapped in a separate layout parameter.
         */
		int startingIndex = pagePosition * totalNumberOfIconsPerPage;
		// The slice ends one page after its start when enough icons remain, otherwise at the list
		// size. Example: with 9 per page on page 1 and 20 icons, 18 < 19 gives an end of 18. With
		// 19 icons the end is 19, but the loop still returns after index 17 because that fills the
		// page's last cell.
		int lastIndexForPage = 0;
		if((startingIndex + totalNumberOfIconsPerPage) < (mMainIconViews.size() - 1)){
			lastIndexForPage = startingIndex + totalNumberOfIconsPerPage;
		} else {
			lastIndexForPage = mMainIconViews.size();
		}
		// The body returns as soon as the page is full or the final icon is placed, so one call
		// builds at most one page.
		for (int i = startingIndex; i < lastIndexForPage; i++) {
			// The slice start is a multiple of the page size, so the first iteration always
			// creates the page and a fresh row array.
			boolean isNewPage = i%totalNumberOfIconsPerPage == 0?true:false;
			if (isNewPage) {
				pageLayout = new LinearLayout(getActivity());
				pageLayout.setOrientation(LinearLayout.VERTICAL);
				pageLayout.setGravity(Gravity.CENTER_VERTICAL);
				pageLayout.setLayoutParams(verticalPageLayoutParams);
				iconRowLayouts = new LinearLayout[numOfRows];
			}                
            // Rows are created only when an icon first lands in them, so rows past the last icon
            // stay null until the placeholder step.
            LinearLayout iconRow = iconRowLayouts[currentRowNumber-1] ;              
            if (iconRow == null) {
            	iconRow = new LinearLayout(getActivity());
            	iconRow.setOrientation(LinearLayout.HORIZONTAL);
            	iconRow.setLayoutParams(rowLayoutParams);
            	iconRowLayouts[currentRowNumber-1] = iconRow;
            }
            // Each icon gets its own copy of the params so margin changes for one cell do not leak
            // into the shared template.
            LinearLayout.LayoutParams layoutParamsForIcon = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)iconImageButtonLayoutParams);
            // An icon outside the last column only advances the column; the first row drops its
            // top margin so the grid starts at the top of the page.
            if(currentColumnNumber < numOfColumns){
		          currentColumnNumber++;
		          if(currentRowNumber == 1){
		        	  layoutParamsForIcon.topMargin = 0;
		          }
            }else{              
	          // A full row switches to the last-column params, resets the column to 1 and moves to
	          // the next row, wrapping to row 1 after the page's final row.
	          layoutParamsForIcon = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)lastIconRowForPageImageButtonLayoutParams);
	          if(currentRowNumber == 1){
	        	  layoutParamsForIcon.topMargin = 0;
	          }
	          if(currentRowNumber < numOfRows){
	              currentRowNumber++;
	          }else{
	        	  currentRowNumber = 1;
	          }
	          currentColumnNumber = 1;
            }
            ViewGroup iconView = mMainIconViews.get(i);
            // The icon view must not already have a parent, or addView fails; onDestroy detaches
            // the icons so they can be placed again.
            iconView.setLayoutParams(layoutParamsForIcon);
            iconRow.addView(iconView);
			boolean lastIconJustAdded = (i+1)%totalNumberOfIconsPerPage == 0?true:false;
			// Placing continues until the page's last cell is filled or the list runs out; only
			// then is the page finished and returned.
			if ((!lastIconJustAdded) && (i + 1) != mMainIconViews.size()) {
				continue;
			}else{
                //Fill in blank Images
                //If this is not a full row, fill in remaining space with background images 
				if(currentColumnNumber <= numOfColumns && currentRowNumber == 1 && currentColumnNumber != 1) {
					while(currentColumnNumber <= numOfColumns){
			        	ImageButton dummyButton = new ImageButton(getActivity());
			        	dummyButton.setVisibility(ImageButton.INVISIBLE);
			        	// Borrows the first icon's background so the invisible button takes the
			        	// same space as a real icon.
			        	dummyButton.setBackgroundDrawable(mMainIconViews.get(0).getBackground());
			        	LinearLayout.LayoutParams emptyImageButtonLayoutParams = 
			                new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)iconImageButtonLayoutParams);
			        	emptyImageButtonLayoutParams = 
				                new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)lastIconRowForPageImageButtonLayoutParams);
			        	if(currentRowNumber == 1){
			        		emptyImageButtonLayoutParams.topMargin = 0;
			        	}else{
			        		emptyImageButtonLayoutParams.topMargin = iconImageButtonLayoutParams.topMargin;
			        	}
			        	dummyButton.setLayoutParams(emptyImageButtonLayoutParams);
			        	LinearLayout lastRowToPopulateLayout = iconRowLayouts[currentRowNumber-1];
			        	lastRowToPopulateLayout.addView(dummyButton);
		            	currentColumnNumber++;
			        }
				}
                int nextLoopIteration = i+1;
				// If the final icon completed a row, the row counter has already moved on, so it
				// steps back so the finished row is not counted as missing. A full page sets the
				// counter to the last row so no placeholder rows are added.
				if(nextLoopIteration == mMainIconViews.size() && currentColumnNumber == 1 && currentRowNumber != 1){
					currentRowNumber--;
				} else if(lastIconJustAdded){
					currentRowNumber = numOfRows;
				}
                //If we haven't filled the last row yet, loop through and fill in the remaining rows with rows of placeholder icons
                if(currentRowNumber < numOfRows) {
                	// Example: with 3 rows and the icons ending in row 1, two rows are left, so
                	// rows 2 and 3 each get one placeholder.
                	int rowsLeft = numOfRows - currentRowNumber;
                	while(rowsLeft > 0) {

                		currentRowNumber++;
                        iconRow = iconRowLayouts[currentRowNumber-1] ;              
                        if (iconRow == null) {
                        	iconRow = new LinearLayout(getActivity());
                        	iconRow.setOrientation(LinearLayout.HORIZONTAL);
                        	iconRow.setLayoutParams(rowLayoutParams);
                        	iconRowLayouts[currentRowNumber-1] = iconRow;
                        }
                        // Each placeholder is an inflated, invisible copy of the icon layout, so
                        // the row takes the space of a real icon with its label.
                        ViewGroup dummyIconView = (ViewGroup)inflater.inflate(R.layout.main_icon, null);
                        ViewGroup templateIconView = mMainIconViews.get(0);
                        dummyIconView.setVisibility(View.INVISIBLE);

                        ImageButton dummyIconImage = (ImageButton)dummyIconView.findViewById(R.id.main_icon_image);
                        ImageButton templateIconImage = (ImageButton)templateIconView.findViewById(R.id.main_icon_image);
                        TextView dummyIconName = (TextView)dummyIconView.findViewById(R.id.main_icon_name);
                        dummyIconName.setText(" ");
                        dummyIconImage.setBackgroundDrawable(templateIconImage.getBackground());
                        LinearLayout.LayoutParams layoutParamsForDummyIcon = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)iconImageButtonLayoutParams);
                        
                        // The sized params go on the inner image button; the placeholder itself
                        // gets the row's default params when it is added.
                        dummyIconImage.setLayoutParams(layoutParamsForDummyIcon);
                    	iconRow.addView(dummyIconView); 
                    
            		
                		rowsLeft = rowsLeft -1;
                	}
                }
	          
		        // Adds the rows top to bottom; null slots are skipped.
		        for (int j=0; j<iconRowLayouts.length; j++) {
					if(iconRowLayouts[j] != null){
						pageLayout.addView(iconRowLayouts[j]);
					}
				}
				return pageLayout;
			}

        }
        
        
        
        // Populate an empty container
        pageLayout = new LinearLayout(getActivity());
        // Reached only when the loop never runs, such as a page position past the end of the icon
        // list, and returns an empty vertical page.
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setLayoutParams(verticalPageLayoutParams);
        return pageLayout;
        
		
	}
	
	
	/**
	 * Computes the size and margins shared by every icon cell from one icon view. The width is the
	 * drawable's minimum width plus an equal share of the leftover window width, and the top
	 * margin comes from calculateMainIconTopMarginInPixels. Example: a 720 pixel window with 200
	 * pixel icons in 3 columns leaves 120 pixels, 40 per icon, so cells and label limits are 240
	 * wide.
	 */
	protected LinearLayout.LayoutParams getMainIconLayoutParamsForDevice(ViewGroup iconViewGroup, int numberOfRows, int numberOfColumns) {
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );        
        ImageButton iconImageButton = (ImageButton) iconViewGroup.findViewById(R.id.main_icon_image);
        TextView iconNameView = (TextView) iconViewGroup.findViewById(R.id.main_icon_name);
        
        int iconWidthInPixels = iconImageButton.getBackground().getMinimumWidth(); 
        int iconHeightInPixels = iconImageButton.getBackground().getMinimumHeight(); 
        
        // An unmeasured label is measured with unspecified specs so its natural height can be
        // added to the icon height before any layout pass.
        if (iconNameView.getMeasuredHeight() == 0) {
            String text = iconNameView.getText().toString();
            iconNameView.setText(text);
            iconNameView.measure(0, 0);
        }
        iconHeightInPixels += iconNameView.getMeasuredHeight();
        
        int screenWidthInPixels = ActivityUtility.getWindowWidth(getActivity());
        
        
        // Caps the label at the icon width first; it is widened below when spare width exists.
        iconNameView.setMaxWidth(iconWidthInPixels);
        
        int totalPixelWidthOfIcons = iconWidthInPixels * numberOfColumns;
        
        int excessWidthPixelsOutsideOfAllIcons = screenWidthInPixels - totalPixelWidthOfIcons;
        
        // Integer division; the share is negative when the icons together are wider than the
        // window.
        int availablePixelsPerIconForPadding = excessWidthPixelsOutsideOfAllIcons / numberOfColumns;
        
        int availablePixelsPerIconForHeightPadding = calculateMainIconTopMarginInPixels(iconHeightInPixels, numberOfRows);
        
        if (availablePixelsPerIconForPadding >= 1){
            iconLayoutParams.width = iconWidthInPixels + availablePixelsPerIconForPadding;
            iconNameView.setMaxWidth(iconWidthInPixels + availablePixelsPerIconForPadding);    
        } 
        else {
            // With no spare pixels the width stays wrap content and the horizontal margins are
            // zero.
            iconLayoutParams.leftMargin = 0;
            iconLayoutParams.rightMargin = 0;
        }
        
        // A zero or negative share leaves the default top margin.
        if (availablePixelsPerIconForHeightPadding >= 1){
            iconLayoutParams.topMargin = availablePixelsPerIconForHeightPadding;
        } 
        
        return iconLayoutParams;
        
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
     * Helper method for getMainIconLayoutParamsForDevice, calculates the top margin in pixels of
     * each icon based on the:
     * 1. Screen height available for icons in pixels
     * 2. Height of the icon in pixels
     * 3. Number of rows of icons
     * @return amount of pixels above each icon
     */
    protected int calculateMainIconTopMarginInPixels(int iconImageHeight, int numberOfRows) {
        ActivityUtility.getWindowHeight(getActivity());
        
        int totalPixelHeightOfIcons = iconImageHeight * numberOfRows;

        // The default of -1 makes the result negative when nothing was stored, and the caller then
        // applies no top margin.
        int screenHeightAvailableForIcons = QMSharedPreferenceUtility.getIntSharedPreferences(getActivity(), "pixelsAvaialble", -1);
        
        int excessHeightPixelsOutisdeOfAllIcons = screenHeightAvailableForIcons - totalPixelHeightOfIcons;
        
        // Spreads the spare height over one gap per row plus one below the last row. Example: 1000
        // available pixels, 250 pixel icons and 3 rows leave 250 spare pixels over 4 gaps, which
        // gives 62 pixels.
        int availablePixelsPerIconForHeightPadding = excessHeightPixelsOutisdeOfAllIcons / (numberOfRows + 1);
        return availablePixelsPerIconForHeightPadding;
    }

    /**
     * On destroy, remove the child views from the icon rows and the page layout.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
		
		//clear the icon rows as a first step
		if(iconRowLayouts != null){
			for (LinearLayout linearLayout : iconRowLayouts) {
				if(linearLayout != null){
					// The icon views come from a list shared with other pages, and a view still
					// attached here could not be added to another parent; removeAllViewsInLayout
					// detaches them without requesting a new layout.
					linearLayout.removeAllViewsInLayout();
				}
			}
		}
		//clear pageLayout last	
		if(pageLayout != null){
				pageLayout.removeAllViewsInLayout();
		}
	}

}
