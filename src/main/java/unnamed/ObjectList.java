/*
 * A growable array used as both stack and list, with every access synchronized on the list. add
 * doubles capacity as soon as count reaches it, so the slot after the last element always exists
 * and holds null.
 */
package unnamed;

public final class ObjectList
{
	private Object[] items;
	private int capacity = 16;
	private int count;

	public ObjectList ()
	{
		items = new Object[capacity];
		count = 0;
	}

	public final void add (Object aObject)
	{
		synchronized (this)
		{
			items[count] = aObject;
			count++;
	        if (count >= capacity)
	        {
	            final Object[] array = new Object[capacity*2];
	            System.arraycopy(items, 0, array, 0, capacity);
	            items = array;
	            capacity*=2;
	        }
		}
	}

	public final Object peek ()
	{
		Object o = null;
		synchronized (this)
		{
			if (count > 0)
			{
				o = items[count - 1];
			}
		}
		return o;
	}

	public final Object pop ()
	{
		Object o = null;
		synchronized (this)
		{
			if (count > 0)
			{
				count--;
				o = items[count];
				items[count] = null;
			}
		}
		return o;
	}

	public final int getCount ()
	{
		synchronized (this)
		{
			return count;
		}
	}

	public final Object removeFirst ()
	{
		Object removed = null;
		synchronized (this)
		{
			if (count > 0)
			{
				removed = items[0];
				// The last pass copies that null slot at items[count] into the vacated last
				// position.
				for (int i = 0; i < count; i++)
				{
					items[i] = items[i + 1];
				}
				count--;
			}
		}
		return removed;
	}

	public final Object[] toArray ()
	{
		Object[] result = null;
		synchronized (this)
		{
			// An empty list gives null, not an empty array.
			if (count > 0)
			{
				result = new Object[count];
				for (int i = 0; i < count; i++)
				{
					result[i] = items[i];
				}
			}
		}
		return result;
	}

	public final Object removeAt (int targetIdx)
	{
		Object removed = null;
		synchronized (this)
		{
			if (targetIdx >= 0 && count > targetIdx)
			{
				removed = items[targetIdx];
				if (targetIdx < count - 1)
				{
					for (int i = targetIdx; i < count - 1; i++)
					{
						items[i] = items[i + 1];
					}
				}
				count--;
				// Clearing the freed slot drops the list's reference to the removed object.
				items[count] = null;
			}
		}
		return removed;
	}
}
