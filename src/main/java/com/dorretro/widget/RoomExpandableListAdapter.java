/*
 * Groups chat rooms into an expandable list keyed by the room's group id. addRoom creates the
 * group if needed and rebuilds its child list so server-created rooms come first, each part
 * ordered by descending user count. removeRoom takes a room out of its group. Group rows show the
 * group name with the summed user count, and child rows show the room name with its count.
 */
package com.dorretro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.R;
import com.dorretro.util.sfsUtil;
import com.zalrabex.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import sfs2x.client.entities.Room;

public class RoomExpandableListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Groups in display order, and each RoomGroup owns its child room list.
	 */
	public List<RoomGroup>		mGroupList;
	private final Context		mContext;
	private static final String	TAG	= "RoomExpandableListAdapter";

	public RoomExpandableListAdapter(Context pContext)
	{
		mContext = pContext;
		if ( mGroupList == null )
			mGroupList = new ArrayList<RoomGroup>();
	}

	/**
	 * Matches names ignoring case and returns the first match, or null when no group has that
	 * name.
	 */
	private RoomGroup findRoomGroup(String groupName)
	{
		RoomGroup found = null;
		RoomGroup rg;
		for (Iterator<RoomGroup> iterator = mGroupList.iterator(); iterator
				.hasNext();)
		{
			rg = iterator.next();
			if ( rg.name.equalsIgnoreCase(groupName) )
			{
				found = rg;
				break;
			}
		}
		return found;
	}

	public void addRoom(Room room)
	{
		String groupName = room.getGroupId();
		RoomGroup rg = findRoomGroup(groupName);
		// A new group goes to the top of the list, except "The Adults", which is appended at the
		// end.
		if ( rg == null )
		{
			rg = new RoomGroup(groupName);
			if ( !groupName.equalsIgnoreCase("The Adults") )
				mGroupList.add(0, rg);
			else
				mGroupList.add(rg);

		}
		// A room added again is not checked against the group, so it gets a second entry.
		GroupRoomAdd(rg, room);
		this.notifyDataSetChanged();
	}

	// keeps server-created rooms first, each part ordered by user count
	private synchronized void GroupRoomAdd(RoomGroup rg, Room room)
	{
		if ( rg.name.equalsIgnoreCase("The Teens") )
		{
			Log.i(TAG, rg.child.size() + room.getName() + room.getUserCount());
		}
		// Both lists are fresh copies built from rg.child, keeping their existing order.
		List<Room> serverRooms = getServerRooms(rg);
		List<Room> userRooms = getUserRooms(rg);

		if ( sfsUtil.isServerCreatedRoom(room) )
			serverRooms = addRoomFromBigtoLittle(serverRooms, room);
		else
			userRooms = addRoomFromBigtoLittle(userRooms, room);

		List<Room> allroom = new ArrayList<Room>();
		for (Room r : serverRooms)
			allroom.add(r);
		for (Room c : userRooms)
			allroom.add(c);

		// Replaces the group's list with a new object rather than editing the old one.
		rg.child = allroom;
	}

	/**
	 * Inserts before the first room with a smaller user count, so ties go after existing equal
	 * rooms. Counts [9,5,5,2] plus a room of 5: the loop stops at i=3 (2<5), giving [9,5,5,5,2].
	 * An empty list inserts at 0.
	 */
	private List<Room> addRoomFromBigtoLittle(List<Room> rooms, Room room)
	{
		int len = rooms.size();
		int i = 0;
		Room r;
		for (; i < len; i++)
		{
			r = rooms.get(i);
			if ( r.getUserCount() < room.getUserCount() )
			{
				break;
			}
		}

		rooms.add(i, room);

		return rooms;
	}

	/**
	 * Sorts the given list in place in ascending user count and returns that same list.
	 */
	private List<Room> sortFromLittleToBig(List<Room> rooms)
	{
		Comparator<Room> com1 = new Comparator<Room>() {
			@Override
			public int compare(Room f, Room s)
			{
				return f.getUserCount() - s.getUserCount();
			}
		};

		Collections.sort(rooms, com1);
		return rooms;
	}

	private List<Room> getServerRooms(RoomGroup rg)
	{
		List<Room> result = new ArrayList<Room>();
		for (Room r : rg.child)
			if ( sfsUtil.isServerCreatedRoom(r) )
				result.add(r);
		return result;
	}

	private List<Room> getUserRooms(RoomGroup rg)
	{
		List<Room> result = new ArrayList<Room>();
		for (Room r : rg.child)
			if ( !sfsUtil.isServerCreatedRoom(r) )
				result.add(r);
		return result;
	}

	/**
	 * Removes by Room equality. An unknown group is ignored, but the list is still refreshed.
	 */
	public void removeRoom(Room room)
	{
		String groupName = room.getGroupId();
		RoomGroup rg = findRoomGroup(groupName);
		if ( rg != null )
			rg.child.remove(room);
		this.notifyDataSetChanged();
	}

	/**
	 * Appends three fixed groups and does not clear first, so each extra call adds three more.
	 */
	public void initData()
	{
		if ( mGroupList == null )
			mGroupList = new ArrayList<RoomGroup>();
		mGroupList.add(new RoomGroup("Lobby "));
		mGroupList.add(new RoomGroup("Games "));
		mGroupList.add(new RoomGroup("Music "));
	}

	public void initDataClear()
	{

	}

	@Override
	public Room getChild(int pGroupPosition, int pChildPosition)
	{
		return mGroupList.get(pGroupPosition).child.get(pChildPosition);
	}

	@Override
	public long getChildId(int pGroupPosition, int pChildPosition)
	{
		return pChildPosition;
	}

	@Override
	public int getChildrenCount(int pGroupPosition)
	{
		return mGroupList.get(pGroupPosition).child.size();
	}

	@Override
	public View getChildView(
			int pGroupPosition,
			int pChildPosition,
			boolean pIsLastChild,
			View pConvertView,
			ViewGroup pParent)
	{
		View childView = null;
		ViewHolder holder = null;

		if ( pConvertView != null )
		{
			childView = pConvertView;
			holder = (ViewHolder) childView.getTag();
		}

		if ( holder == null || pConvertView == null )
		{
			holder = new ViewHolder();
			childView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_room,
					null);
			childView.setTag(holder);
		}
		if ( holder != null )
		{
			Room room = mGroupList.get(pGroupPosition).child.get(pChildPosition);
			int userCount = room.getUserCount();
			// For example, a room named Chess with 12 users shows "Chess (12)".
			String s = room.getName() + " (" + userCount + ")";
			TextView roomText = (TextView) childView
					.findViewById(R.id.roomlist_tv_room_item);
			roomText.setText(s);
		}

		return childView;
	}

	@Override
	public View getGroupView(
			int pGroupPosition,
			boolean pIsExpanded,
			View pConvertView,
			ViewGroup pParent)
	{
		View groupView;
		if ( pConvertView != null )
		{
			groupView = pConvertView;
		}
		else
		{
			groupView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_room_group,
					null);
		}
		RoomGroup group = mGroupList.get(pGroupPosition);
		// The header sums the user counts of the group's rooms: rooms with 3 and 4 users show the
		// name followed by " (7)".
		int c = 0;
		for (Room roomItem : group.child)
			c += roomItem.getUserCount();
		String groupName = group.name + " (" + c + ")";
		((TextView) groupView.findViewById(R.id.roomlist_tv_room_group))
				.setText(groupName);
		return groupView;
	}

	@Override
	public RoomGroup getGroup(int pGroupPosition)
	{
		// An out-of-range position is logged and returns null instead of throwing.
		RoomGroup group;
		try
		{
			group = mGroupList.get(pGroupPosition);
		}
		catch (Exception exp)
		{
			Log.d(TAG, "getGroupList error:" + exp.getMessage());
			group = null;
		}
		return group;
	}

	@Override
	public int getGroupCount()
	{
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int pGroupPosition)
	{
		// stable ids: a group keeps its id, and its expansion, when groups are inserted before it
		return mGroupList.get(pGroupPosition).name.hashCode();
	}

	@Override
	public boolean isChildSelectable(int pGroupPosition, int pChildPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	public final class ViewHolder
	{
		public int		groupid;
		public ImageView	img;
		public TextView	title;
		public TextView	info;
		public ImageView	imgLeft;
	}

	/**
	 * name is used both for lookup in findRoomGroup and as the source of the group id.
	 */
	public final class RoomGroup
	{
		public String		name;
		public List<Room>	child;

		public RoomGroup(String groupName)
		{
			name = groupName;
			if ( child == null )
				child = new ArrayList<Room>();
		}
	}
}
