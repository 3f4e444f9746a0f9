/*
 * Backs an ExpandableListView with an in-memory list of GroupItem objects, each holding its own
 * child list that is created on the first addChildren. Mutators that change content call
 * notifyDataChanged, which forwards to every DataSetObserver registered through the adapter
 * interface; clearGroups does not, so callers follow it with notifyDataChanged. Ids are plain
 * positions, which is why hasStableIds reports false. Subclasses supply the group and child views.
 */
package com.norvefen.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;

public abstract class GroupedListAdapter<C> implements ExpandableListAdapter
{
    protected final Context context;

    private final ArrayList<GroupItem<C>> groups;

    private final DataSetObservable observable;

    public GroupedListAdapter(Context context)
    {
        this.context = context;

        this.groups = new ArrayList<>();

        this.observable = new DataSetObservable();
    }

    /**
     * The lookup uses equals, which GroupItem does not override, so only the same instance
     * matches; an absent group gives -1.
     */
    public int indexOfGroup(GroupItem<C> group)
    {
        return this.groups.indexOf(group);
    }

    public void clearGroups()
    {
        this.groups.clear();
    }

    public void removeGroup(int index)
    {
        this.groups.remove(index);

        notifyDataChanged();
    }

    public void addChildren(int groupPosition, C [] children)
    {
        GroupItem<C> group = getGroupItem(groupPosition);

        // Child lists are created lazily, so a group that never received children keeps a null
        // list and getChildrenCount reports 0 for it.
        if(group._children == null) group._children = new ArrayList<>();

        Collections.addAll(group._children, children);

        notifyDataChanged();
    }

    public void addGroups(GroupItem<C> [] groups)
    {
        Collections.addAll(this.groups, groups);

        notifyDataChanged();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    public void notifyDataChanged()
    {
        observable.notifyChanged();
    }

    public void clearChildren(int groupPosition)
    {
        GroupItem<C> group = getGroupItem(groupPosition);

        if(group._children != null) group._children.clear();

        notifyDataChanged();
    }

    public GroupItem<C> getGroupItem(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition)
    {
        GroupItem<C> cGroupItem = getGroupItem(groupPosition);
        // Needs the group's child list to exist; the list view only asks for positions below
        // getChildrenCount, which is 0 while the list is null.
        return cGroupItem._children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        GroupItem<C> cGroupItem = getGroupItem(groupPosition);
        return cGroupItem._children != null ? cGroupItem._children.size() : 0;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId)
    {
        // Packs group and child ids into one long, so group 3, child 12 gives 30012; results stay
        // distinct only while child ids are below 10000.
        return groupId * 10000 + childId;
    }

    @Override
    public long getCombinedGroupId(long groupId)
    {
        return groupId * 10000;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        return groups.size() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        observable.unregisterObserver(observer);
    }

    public static class GroupItem<T>
    {
        /**
         * Java serialization skips this field because it is transient.
         */
        public transient ArrayList<T> _children;
    }
}
