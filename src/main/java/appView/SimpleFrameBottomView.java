/*
 * Bottom bar for the simple photo frame editor with seven icon and label items. Items 0 and 1 ask
 * the host SimplePhotoFrameActivity for a gallery pick or camera capture, and items 2 and 3 open a
 * frame or opacity panel in the framelayout container. Items 4 to 6 call FrameEditorActivity
 * methods. closePanel tells an optional CloseListener before dismissing the open panel.
 */
package appView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bramerel.frame.FrameEditorActivity;
import com.bramerel.frame.SimplePhotoFrameActivity;
import com.waterfall.photoframes.R;

import java.util.ArrayList;
import java.util.List;

import app.photoframe.SimpleFrameView;
import panel.BottomViewBase;
import panel.FramePanelView;
import panel.OpacityPanelView;
import panel.PanelView;

public class SimpleFrameBottomView extends BottomViewBase<Integer[]> {
	private Activity activity = null;
	private int[] textIds;
	private int[] iconIds;
	
	private PanelView currentPanel;
	private FrameLayout panelContainer;
	
	private SimpleFrameView frameView;
	
	private CloseListener closeListener;

	public SimpleFrameBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}
	
	private void initResources(Context context) {
		// Both arrays pair by index and follow the switch in onItemSelected: 0 image, 1 camera, 2
		// frame, 3 opacity, 4 preview, 5 sticker, 6 text.
		textIds = new int[] { 
				R.string.image,
				R.string.camera,
				R.string.frame,
				R.string.opacity,
				R.string.preview,
				R.string.sticker,
				R.string.text
			};
		
		iconIds = new int[] { 
				R.mipmap.ic_gallery,
				R.mipmap.ic_camera,
				R.mipmap.ic_frame,
				R.mipmap.opacity,
				R.mipmap.preview,
				R.mipmap.ic_sticker,
				R.mipmap.ic_text
			};
		
		if (context instanceof Activity) {
			initItems((Activity) context);
		}
	}

	private void initItems(Activity context) {
		this.activity = context;
		
		List<Integer[]> resources = new ArrayList<Integer[]>();
		for (int i = 0; i < textIds.length; i++) {
			resources.add(new Integer[]{iconIds[i], textIds[i]});
		}
		
		super.setupItems(context, resources);
		
		panelContainer = (FrameLayout)findViewById(R.id.framelayout);
	}
	
	@Override
	public boolean hasCloseButton() {
		return false;
	}

	@Override
	public void onItemSelected(int index) {
		// A local taken from getContext() on each call; it shadows the field set in initItems and
		// stays null if the context is not an Activity.
		Activity activity = null;
		if (getContext() instanceof Activity) {
			activity = (Activity) getContext();
		}
		
		// Any open panel is removed at once, even for items 0, 1 and 4 to 6, which return before
		// opening another.
		if (currentPanel != null) {
			if (panelContainer != null) {
				panelContainer.removeView(currentPanel);
			}
			currentPanel = null;
		}
		
		if (panelContainer == null) {
			panelContainer = (FrameLayout)findViewById(R.id.framelayout);
		}
		
		switch (index) {
			case 0:// gallery
				((SimplePhotoFrameActivity)activity).requestGalleryPick();
				return;

			case 1:// camera
				((SimplePhotoFrameActivity)activity).requestCameraCapture();
				return;
				
			case 2:// frames 
				currentPanel = new FramePanelView(activity);
				panelContainer.addView(currentPanel);
				break;

			case 3:// transparent
				// OpacityPanelView gets frameView when it is built, so setFrameView must come
				// first for the panel to see the frame.
				currentPanel = new OpacityPanelView(activity, frameView);
				panelContainer.addView(currentPanel);
				break;

			case 4:// preview
				((FrameEditorActivity)activity).clearSelection();
				return;
				
			case 5:// sticker
				((FrameEditorActivity)activity).showMainFragment();
				return;

			case 6:// text
				((FrameEditorActivity)activity).showTextDialog();
				return;
		}
		
		if (currentPanel != null) {
			currentPanel.setVisibility(View.GONE);
			currentPanel.show();
		}
	}

	@Override
	public void onFrameRotated(float angle) {
		super.onFrameRotated(angle);
	}

	/**
	 * The listener gets true on every call, whether or not a panel was open; only the return value
	 * says whether one was.
	 */
	public boolean closePanel() {
		if (closeListener != null) {
			closeListener.onClosed(true);
		}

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

	/**
	 * Callback for closePanel; within this class onClosed is only ever passed true.
	 */
	public interface CloseListener {
		public void onClosed(boolean closed);
	}

	public void setFrameView(SimpleFrameView frameView) {
		this.frameView = frameView;
	}
}
