/*
 * Orders strings by ranks from a key-to-rank map, falling back to natural string order when the
 * map is absent or either string is unranked.
 */
package annotator;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class NodeComparator implements Comparator<String>
{

	private Map<String, Integer>	orderMap;

	public NodeComparator()
	{
	}

	/**
	 * Ranks follow array position starting at 1, e.g. {ev, honap, nap} gives 1, 2, 3, so nap sorts
	 * after ev.
	 */
	public NodeComparator(String[] keys)
	{
		if(keys != null)
		{
			this.orderMap = new TreeMap<String, Integer>();
			for(int i = 0; i < keys.length; i++)
			{
				this.orderMap.put(keys[i], Integer.valueOf(i + 1));
			}
		}
	}

	public NodeComparator(Map<String, Integer> orderMap)
	{
		this.orderMap = orderMap;
	}

	/**
	 * The map is built only when both arrays match in length and every value lies in 1..length;
	 * otherwise orderMap stays null.
	 */
	public NodeComparator(String[] keys, Integer[] values)
	{
		if(keys != null && values != null && 
				keys.length == values.length && isNaturalNumbers(values))
		{

			this.orderMap = new TreeMap<String, Integer>();
			for(int i = 0; i < keys.length; i++)
			{
				this.orderMap.put(keys[i], values[i]);
			}
		}
	}

	private boolean isNaturalNumbers(Integer[] values) 
	{
		int min = 1;
		int max = values.length;
		for(int i=0; i < values.length; i++)
		{
			if(values[i].intValue() < min || values[i].intValue() > max)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Ranked strings compare by rank; a null s1 always sorts first.
	 */
	public int compare(String s1, String s2)
	{
		if(orderMap != null && s1 != null && s2 != null)
		{
			Integer rank1 = orderMap.get(s1);
			Integer rank2 = orderMap.get(s2);

			if(rank1 != null && rank2 != null)
			{
				return rank1.compareTo(rank2);
			}
		}
		return s1 != null ? s1.compareTo(s2) : -1;
	}


}
