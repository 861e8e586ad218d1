/*
 * A list of orders that share one group id, ordered among other groups by name. loadOrders fills
 * it from the "orders" map of a data tree, keeping only entries whose pg_id equals this group's
 * id. selectOrder clears every active flag before setting one, so it leaves exactly one order
 * active. The selected flag marks the group itself and is set by the owning list.
 */
package app.checkout;

import java.util.ArrayList;
import java.util.Map;

import app.net.FormMap;

public class OrderGroup extends ArrayList<CheckItem> implements Comparable<OrderGroup>
{
	private String id;
	private String name;

	private boolean selected = false;

	public OrderGroup(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	@Override
	public int compareTo(OrderGroup o)
	{
		return getName().compareTo(o.getName());
	}

	public void deselectAll()
	{
		for (CheckItem co : this) {
			co.setActive(false);
		}
	}

	public String getName()
	{
		return name;
	}

	public CheckItem getSelectedOrder()
	{
		for (CheckItem order : this) {
			if(order.isActive()) return order;
		}

		return null;
	}

	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Clears first, so a null tree or a missing or non-map "orders" entry leaves the group empty
	 * and returns false. The termination flag marks an order ignored only when it equals "1"; when
	 * it is absent the item keeps its default.
	 */
	public boolean loadOrders(FormMap dataTree) {
		this.clear();
		if(dataTree==null) return false;
		Object orderTree = dataTree.get("orders");
		if(!(orderTree instanceof FormMap)) return false;
		FormMap orders = (FormMap) orderTree;

		for (Map.Entry<String, Object> entry: orders.entrySet()) {
			Object value = entry.getValue();
			if(!(value instanceof FormMap)) continue; // Only collect FormMap objects
			FormMap contract = (FormMap) value;
			String gid = contract.getStringValue("pg_id");
			if(gid == null || !gid.equals(id)) continue;
			CheckItem orderItem = new CheckItem();
			orderItem.setCheckId(contract.getStringValue("ord_no"));
			orderItem.setDetail(contract.getStringValue("ord_description"));
			orderItem.setStatus(contract.getStringValue("ord_status"));
			if(contract.getStringValue("ord_termination_date_set")!=null) {
				orderItem.setIgnored(contract.getStringValue("ord_termination_date_set").equals("1"));
			}

			add(orderItem);
		}

		return true;
	}

	/**
	 * An out-of-range index gives null and leaves the current selection untouched.
	 */
	public CheckItem selectOrderAt(int index)
	{
		CheckItem toSelect = null;
		try {
			toSelect = get(index);
		} catch (IndexOutOfBoundsException e) {
		}

		return selectOrder(toSelect);
	}

	public String getId() {
		return id;
	}

	public CheckItem selectOrder(CheckItem toSelect)
	{
		if(toSelect == null) return toSelect;

		deselectAll();
		toSelect.setActive(true);

		return toSelect;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
