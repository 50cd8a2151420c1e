/*
 * Binds FriendInfo objects to rows of the invite grid: each row loads the friend's picture through
 * ImageLoader and shows the name and check state in a CheckBox. A click on the row toggles bCheck
 * and reports the change to InviteFriendSDK through updateFriendCheck, then addFriendSelect or
 * removeFriendSelect. The list is held by reference, so the toggles change the caller's FriendInfo
 * objects as well.
 */
package th.zenbeno.invitefb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The friends of the invite grid: picture and name; a click selects or unselects a friend who has
 * not been invited yet, in the list shown and in InviteFriendSDK's list of all friends.
 */
public class FriendAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<FriendInfo> listFriend;
	private final ImageLoader imageLoader;

	public FriendAdapter(Context context, ArrayList<FriendInfo> listFriend) {
		this.context = context;
		this.listFriend = listFriend;
		imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		return listFriend.size();
	}

	public Object getItem(int position) {
		return listFriend.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view still shows its previous friend, so every part of the row below is set
		// again on each call.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_item_friend, parent, false);
		}
		final FriendInfo friend = listFriend.get(position);
		final CheckBox cbFriend = (CheckBox) view.findViewById(R.id.cbFriend);
		imageLoader.DisplayImage(friend.strFriendImageUrl, (ImageView) view.findViewById(R.id.ivFriend));
		cbFriend.setText(friend.strFriendName);
		cbFriend.setChecked(friend.bCheck);
		cbFriend.setEnabled(friend.bActive);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The CheckBox is disabled for invited friends, but the row's own listener still
				// fires, so this guard leaves their state unchanged.
				if (!friend.bActive) {
					return;
				}
				friend.bCheck = !friend.bCheck;
				cbFriend.setChecked(friend.bCheck);
				InviteFriendSDK.updateFriendCheck(friend.strFriendId, friend.bCheck);
				if (friend.bCheck) {
					InviteFriendSDK.addFriendSelect(friend.strFriendId);
				} else {
					InviteFriendSDK.removeFriendSelect(friend.strFriendId);
				}
			}
		});
		// Each friend fades in at most once: the flag is stored on the FriendInfo, so later binds
		// skip it, and no row animates while ConstsInvite.bAnimation is false.
		if (ConstsInvite.bAnimation && !friend.bAnimation) {
			friend.bAnimation = true;
			view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
		}
		return view;
	}
}
