/*
 * Bottom bar for the eraser screen with four icon and label items, whose selection sets the host
 * FeatureEraserActivity's mode. Items 0 and 1 also open a panel in the framelayout container,
 * built around the EraseView given to setEraseView, so that call must come first. closePanel
 * dismisses the open panel and clears the selection.
 */
package appView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bramerel.frame.FeatureEraserActivity;
import com.waterfall.photoframes.R;

import java.util.ArrayList;
import java.util.List;

import eraser.EraseView;
import panel.AutoPanelView;
import panel.BottomViewBase;
import panel.ErasePanelView;
import panel.PanelView;

public class EraseBottomView extends BottomViewBase<Integer[]> {
	private Activity activity = null;
	private int[] textIds;
	private int[] iconIds;
	
	private PanelView currentPanel;
	private FrameLayout panelContainer;

	private EraseView eraseView;

	public EraseBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}
	
	/**
	 * The two arrays pair by index into items, so they must keep the same length and the order
	 * onItemSelected's cases expect: 0 auto, 1 erase, 2 repair, 3 zoom.
	 */
	private void initResources(Context context) {
		textIds = new int[] { 
			R.string.text_magic, R.string.text_erase, R.string.text_repair, R.string.text_zoom 
		};

		iconIds = new int[] { 
			R.mipmap.ic_auto, R.mipmap.ic_erase, R.mipmap.ic_repair , R.mipmap.ic_zoom
		};
		
		// With a non-Activity context no items are set up, and panelContainer stays null until
		// onItemSelected looks it up.
		if (context instanceof Activity) {
			initItems((Activity) context);
		}
	}

	private void initItems(Activity context) {
		activity = context;
		
		List<Integer[]> resources = new ArrayList<Integer[]>();
		for (int i = 0; i < textIds.length; i++) {
			resources.add(new Integer[]{iconIds[i], textIds[i]});
		}
		
		super.setupItems(context, resources);
		
		panelContainer = (FrameLayout)findViewById(R.id.framelayout);
	}
	
	@Override
	public boolean hasCloseButton() {
		return true;
	}

	@Override
	public void onItemSelected(int index) {
		if (getContext() instanceof Activity) {
			activity = (Activity) getContext();
		}
		
		// The old panel is removed at once, without dismiss, before any new one is made.
		if (currentPanel != null) {
			if (panelContainer != null) {
				panelContainer.removeView(currentPanel);
			}
			currentPanel = null;
		}
		
		if (panelContainer == null) {
			panelContainer = (FrameLayout)findViewById(R.id.framelayout);
		}
		
		// Every case casts activity to FeatureEraserActivity, so the host must be one. Cases 2 and
		// 3 only change the mode and leave currentPanel null, so no panel is shown.
		switch (index) {
			case 0:
				// идеально
				currentPanel = new AutoPanelView(activity, eraseView);
				panelContainer.addView(currentPanel);
                ((FeatureEraserActivity)activity).setMode(FeatureEraserActivity.EraserMode.AUTO);
				break;

			case 1:
				// стереть
				currentPanel = new ErasePanelView(activity, eraseView);
				panelContainer.addView(currentPanel);
                ((FeatureEraserActivity)activity).setMode(FeatureEraserActivity.EraserMode.ERASE);
				break;

			case 2:
				// восстановить
                ((FeatureEraserActivity)activity).setMode(FeatureEraserActivity.EraserMode.RESTORE);
				break;

			case 3:
				// зум
                ((FeatureEraserActivity)activity).setMode(FeatureEraserActivity.EraserMode.ZOOM);
				break;

			default:
				break;
		}
		
		if (currentPanel != null) {
			currentPanel.setVisibility(View.GONE);
			currentPanel.show();
		}
	}
	
	/**
	 * Returns true if a panel was open. Removal waits for the dismiss callback, which reads
	 * currentPanel as it is when dismissal ends, while the selection is reset straight away.
	 */
	public boolean closePanel() {
		if (currentPanel != null) {		
			if (panelContainer != null) {
				currentPanel.dismiss(new PanelView.DismissListener() {
					
					@Override
					public void onDismissed() {
						panelContainer.removeView(currentPanel);
						currentPanel = null;
					}
				});
			}
			
			resetSelection();
			
			return true;
		}
		return false;
	}

	public void setEraseView(EraseView view) {
		this.eraseView = view;
	}
}
