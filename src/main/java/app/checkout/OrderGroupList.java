/*
 * Builds and holds the order groups found in a data tree, tracks one selected group and exposes
 * that group's active order. loadGroups makes one group per distinct pg_id, each group then
 * rescans the same tree for its own orders, and the list is sorted by group name.
 */
package app.checkout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.net.FormMap;

public class OrderGroupList extends ArrayList<OrderGroup>
{
	public void deselectAll()
	{
		for (OrderGroup cg : this) {
			cg.setSelected(false);
		}
	}

	/**
	 * Matches either the id or the name and returns the first group that fits.
	 */
	public OrderGroup findGroup(String id) {
		for (OrderGroup cg : this) {
			if(cg.getId().equals(id) || cg.getName().equals(id)) {
				return cg;
			}
		}
		return null;
	}

	public OrderGroup getSelectedGroup()
	{
		for (OrderGroup group : this) {
			if(group.isSelected()) return group;
		}

		return null;
	}

	public CheckItem getSelectedOrder()
	{
		OrderGroup group = getSelectedGroup();
		if(group==null) return null;
		CheckItem order = group.getSelectedOrder();
		if(order==null) return null;
		return order;
	}

	/**
	 * Null when no group is selected or the selected group has no active order.
	 */
	public FormMap getSelectedOrderData()
	{
		CheckItem order = getSelectedOrder();
		if(order==null) return null;
		return order.getContract();
	}

	public boolean loadGroups(FormMap data) {
		this.clear();
		if(data==null) return false;

		Object ordersObj = data.get("orders");
		if(!(ordersObj instanceof FormMap)) return false;
		FormMap orders = (FormMap) ordersObj;
		for (Map.Entry<String, Object> entry: orders.entrySet()) {
			Object value = entry.getValue();
			if(!(value instanceof FormMap)) continue; // Only collect FormMap objects
			FormMap contract = (FormMap) value;
			String gid = contract.getStringValue("pg_id");
			// Entries lacking a pg_id value or caption are skipped, and the first entry seen for
			// an id supplies the group's name.
			String gname = contract.getCaption("pg_id");
			if(gid == null || gname == null) continue;
			if(findGroup(gid)!=null) continue;

			OrderGroup group = new OrderGroup(gid, gname);
			group.loadOrders(data);
			add(group);
		}

		Collections.sort(this);
		return true;
	}

	public OrderGroup selectGroup(OrderGroup toSelect)
	{
		if(toSelect == null) return toSelect;

		deselectAll();
		toSelect.setSelected(true);

		return toSelect;
	}

	/**
	 * An out-of-range index returns null without clearing the current selection.
	 */
	public OrderGroup selectGroupAt(int index)
	{
		OrderGroup toSelect = null;
		try {
			toSelect = get(index);
		} catch (IndexOutOfBoundsException e) {
		}

		return selectGroup(toSelect);
	}
}
