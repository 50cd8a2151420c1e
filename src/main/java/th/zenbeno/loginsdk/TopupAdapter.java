/*
 * Binds a list of TopupInfo rows, each with a logo, a name and a toggle, into a list view. It
 * inflates one of two row layouts depending on Consts.THEME. A tap on a row or on its toggle sets
 * bCheck to true for that row only and false for all others, then refreshes. The toggles therefore
 * act as a single selection stored in the caller's own list objects.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class TopupAdapter extends BaseAdapter {
	
	String TAG = this.getClass().getSimpleName();
	private ArrayList<TopupInfo> listTopup = new ArrayList<TopupInfo>();
	// LayoutInflater
	private LayoutInflater mInflater;
	Context context;
	ImageLoader imageLoader;
	Typeface typeFaceFont;
	
	public class ViewHolder
	{
		ImageView mIvLogo;
		TextView mTvTopupName;
		ToggleButton mTgStatus;
	}

	public TopupAdapter(Context c, Activity ac, ArrayList<TopupInfo> list) {
		super();
		this.context = c;
		imageLoader = new ImageLoader(c, ac);
		// Keeps the caller's list reference, so bCheck changes made here show up in the caller's
		// TopupInfo objects.
		listTopup = list;
		
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		typeFaceFont = Typeface.createFromAsset(ac.getAssets(), "fonts/RSU_light.ttf");
		
	}

	public int getCount() {
		return listTopup.size();
	}

	/**
	 * Returns null and id 0 for every position, so callers must read the selection from their own
	 * list.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
    public View getView(final int position, View view, ViewGroup parent) {
       ViewHolder holder = new ViewHolder();

		// Resources are looked up by name at runtime; a recycled view reuses the holder stored in
		// its tag.
		if (view == null)
		{
			if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
				view = mInflater.inflate(Consts.getResId(context, "layout_item_topup_thaiplay", "layout"), null);
			}else{
				view = mInflater.inflate(Consts.getResId(context, "layout_item_topup", "layout"), null);
			}
			holder.mIvLogo = (ImageView)view.findViewById(Consts.getResId(context, "mIvLogo", "id"));
			holder.mTvTopupName = (TextView)view.findViewById(Consts.getResId(context, "mTvTopupName", "id"));
			holder.mTgStatus = (ToggleButton)view.findViewById(Consts.getResId(context, "mTgStatus", "id"));
			view.setTag(holder);
		
		}else{
			holder = (ViewHolder) view.getTag();
		}

		holder.mTvTopupName.setTypeface(typeFaceFont);
		
		imageLoader.DisplayImage(listTopup.get(position).strTopupImage, holder.mIvLogo);
		holder.mTvTopupName.setText(listTopup.get(position).strTopupName);
		// Set on every bind because recycled rows would otherwise keep the previous row's toggle
		// state.
		if(listTopup.get(position).bCheck){
			holder.mTgStatus.setChecked(true);
		}else{
			holder.mTgStatus.setChecked(false);
		}

		// Rebound on each bind to capture the current position. For example, with three rows,
		// tapping row 1 leaves bCheck as false, true, false.
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				for(int x=0; x<listTopup.size(); x++){
					if(x == position){
						listTopup.get(x).bCheck = true;
					}else{
						listTopup.get(x).bCheck = false;
					}
				}
				notifyDataSetChanged();
			}
		});
		
		holder.mTgStatus.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				for(int x=0; x<listTopup.size(); x++){
					if(x == position){
						listTopup.get(x).bCheck = true;
					}else{
						listTopup.get(x).bCheck = false;
					}
				}
				notifyDataSetChanged();
			}
		});

		return view;
	}
}
