/*
 * Bottom bar for the photo suit editor with ten icon and label items, plus five GPUImage
 * adjustment filters built once and chained in a group that getGPUFilterGroup hands out. Choosing
 * items 3 to 7 makes the matching filter the host's current one through changeGpuFilter. It also
 * opens an AdjustPanelView whose slider progress goes to applyFilterStrength while it moves. Items
 * 0 and 1 open background and opacity panels in the framelayout container, and closePanel
 * dismisses whichever panel is open and resets the selection.
 */
package appView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bramerel.frame.FrameEditorActivity;
import com.bramerel.frame.PhotoSuitActivity;
import com.waterfall.photoframes.R;

import java.util.ArrayList;
import java.util.List;

import filter.FilterFactory;
import filter.FilterFactory.FilterType;
import app.photoframe.SuitFrameView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import panel.AdjustPanelView;
import panel.AdjustPanelView.AdjustListener;
import panel.BottomViewBase;
import panel.DefaultPanelView;
import panel.OpacityPanelView;
import panel.PanelView;

public class PhotoSuitBottomView extends BottomViewBase<Integer[]> {
	private Activity activity = null;
	private int[] textIds;
	private int[] iconIds;
	
	private PanelView currentPanel;
	private FrameLayout panelContainer;
	
	private SuitFrameView photoSuitView;

	/**
	 * Created with the field, so the group exists before initFilters fills it.
	 */
	private GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
	private GPUImageFilter brightnessFilter;
	private GPUImageFilter contrastFilter;
	private GPUImageFilter sharpenFilter;
	private GPUImageFilter saturationFilter;
	private GPUImageFilter colorBalanceFilter;

	public PhotoSuitBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFilters(context);
	}
	
	private void initFilters(Context context) {
		brightnessFilter = FilterFactory.createFilter(context, FilterType.BRIGHTNESS);
		contrastFilter = FilterFactory.createFilter(context, FilterType.CONTRAST);
		sharpenFilter = FilterFactory.createFilter(context, FilterType.SHARPEN);
		saturationFilter = FilterFactory.createFilter(context, FilterType.SATURATION);
		colorBalanceFilter = FilterFactory.createFilter(context, FilterType.COLOR_BALANCE);

		// Clearing first leaves the group with exactly these five filters in this order:
		// brightness, contrast, sharpen, saturation, color balance.
		filterGroup.getFilters().clear();
		filterGroup.addFilter(brightnessFilter);
		filterGroup.addFilter(contrastFilter);
		filterGroup.addFilter(sharpenFilter);
		filterGroup.addFilter(saturationFilter);
		filterGroup.addFilter(colorBalanceFilter);

		// Index i of textIds and iconIds makes item i, and onItemSelected switches on that index,
		// so reordering either array changes which action an item runs; both hold ten entries.
		textIds = new int[] { 
				R.string.bg,
				R.string.opacity,
				R.string.preview,
				R.string.brightness,
				R.string.contrast,
				R.string.sharpness,
				R.string.saturation,
				R.string.balance,
				R.string.sticker,
				R.string.text
			};
		
		iconIds = new int[] { 
				R.mipmap.background,
				R.mipmap.opacity,
				R.mipmap.preview,
				R.mipmap.brightness,
				R.mipmap.contrast,
				R.mipmap.sharpness,
				R.mipmap.saturation,
				R.mipmap.balance,
				R.mipmap.ic_sticker,
				R.mipmap.ic_text
			};
		
		// Items and panelContainer are set up only for an Activity context; otherwise
		// onItemSelected finds the container later.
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
	
	/**
	 * Returns the group instance held here, not a copy.
	 */
	public GPUImageFilterGroup getGPUFilterGroup() {
		return filterGroup;
	}

	@Override
	public boolean hasCloseButton() {
		// No close button is shown for this bar, unlike the eraser bar.
		return false;
	}

	@Override
	public void onItemSelected(int index) {
		if (getContext() instanceof Activity) {
			activity = (Activity) getContext();
		}
		
		if (currentPanel != null) {
			if (panelContainer != null) {
				panelContainer.removeView(currentPanel);
			}
			currentPanel = null;
		}
		
		if (panelContainer == null) {
			panelContainer = (FrameLayout)findViewById(R.id.framelayout);
		}
		
		// Cases 2, 8 and 9 return early. They open no panel, yet any panel that was open has
		// already been removed above. Cases 2, 8 and 9 need a FrameEditorActivity host,
		// and cases 3 to 7 need a PhotoSuitActivity host.
		switch (index) {
			case 0:
				currentPanel = new DefaultPanelView(activity);
				panelContainer.addView(currentPanel);
				break;

			case 1:
				// OpacityPanelView gets photoSuitView when it is built, so setPhotoSuitView must
				// be called before item 1 is chosen for the panel to get the view.
				currentPanel = new OpacityPanelView(activity, photoSuitView);
				panelContainer.addView(currentPanel);
				break;

			case 2:
				((FrameEditorActivity)activity).clearSelection();
				return;

			// A new AdjustPanelView is built on each selection with the same FilterType as the
			// filter just passed to changeGpuFilter. Only onProgressChanged acts, so strength
			// follows the slider live and nothing more happens on release.
			case 3:
				((PhotoSuitActivity)activity).changeGpuFilter(brightnessFilter);
				AdjustPanelView brightness = new AdjustPanelView(activity);
				brightness.setup(activity, new AdjustListener() {
					@Override
					public void onProgressChanged(int progress) {
						((PhotoSuitActivity)activity).applyFilterStrength(progress);
					}
					
					@Override
					public void onProgressFinished(int progress) {
					}
				}, FilterType.BRIGHTNESS);
				
				currentPanel = brightness;
				panelContainer.addView(currentPanel);
				break;
				
			case 4:
				((PhotoSuitActivity)activity).changeGpuFilter(contrastFilter);
				AdjustPanelView contrast = new AdjustPanelView(activity);
				contrast.setup(activity, new AdjustListener() {
					@Override
					public void onProgressChanged(int progress) {
						((PhotoSuitActivity)activity).applyFilterStrength(progress);
					}
					
					@Override
					public void onProgressFinished(int progress) {
					}
				}, FilterType.CONTRAST);
				
				currentPanel = contrast;
				panelContainer.addView(currentPanel);
				break;

			case 5:
				((PhotoSuitActivity)activity).changeGpuFilter(sharpenFilter);
				AdjustPanelView sharpen = new AdjustPanelView(activity);
				sharpen.setup(activity, new AdjustListener() {
					@Override
					public void onProgressChanged(int progress) {
						((PhotoSuitActivity)activity).applyFilterStrength(progress);
					}
					
					@Override
					public void onProgressFinished(int progress) {
					}
				}, FilterType.SHARPEN);
				
				currentPanel = sharpen;
				panelContainer.addView(currentPanel);
				break;

			case 6:
				((PhotoSuitActivity)activity).changeGpuFilter(saturationFilter);
				AdjustPanelView saturation = new AdjustPanelView(activity);
				saturation.setup(activity, new AdjustListener() {
					@Override
					public void onProgressChanged(int progress) {
						((PhotoSuitActivity)activity).applyFilterStrength(progress);
					}
					
					@Override
					public void onProgressFinished(int progress) {
					}
				}, FilterType.SATURATION);
				
				currentPanel = saturation;
				panelContainer.addView(currentPanel);
				break;

			// Same pattern as the cases above, for colour balance, the last filter in the group.
			case 7:
				((PhotoSuitActivity)activity).changeGpuFilter(colorBalanceFilter);
				AdjustPanelView balance = new AdjustPanelView(activity);
				balance.setup(activity, new AdjustListener() {
					@Override
					public void onProgressChanged(int progress) {
						((PhotoSuitActivity)activity).applyFilterStrength(progress);
					}
					
					@Override
					public void onProgressFinished(int progress) {
					}
				}, FilterType.COLOR_BALANCE);
				
				currentPanel = balance;
				panelContainer.addView(currentPanel);
				break;

			case 8:
				((FrameEditorActivity)activity).showMainFragment();
				return;

			case 9:
				((FrameEditorActivity)activity).showTextDialog();
				return;
		}
		
		// Reached only from cases 0, 1 and 3 to 7, or from an index outside 0 to 9, which leaves
		// currentPanel null so nothing is shown.
		if (currentPanel != null) {
			currentPanel.setVisibility(View.GONE);
			currentPanel.show();
		}
	}

	

	@Override
	public void onFrameRotated(float angle) {
		super.onFrameRotated(angle);
	}

	public void setPhotoSuitView(SuitFrameView view) {
		this.photoSuitView = view;
	}
	
	/**
	 * Changes only the container, and with it whatever panel is inside; before the container is
	 * found this does nothing.
	 */
	public void setViewVisibility(int visibility) {
		if (panelContainer != null) {
			panelContainer.setVisibility(visibility);
		}
	}
	
	/**
	 * Returns true when a panel was open. The panel leaves the container only in the dismiss
	 * callback, which uses currentPanel as it is when dismissal ends; the selection is reset
	 * immediately.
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
}
