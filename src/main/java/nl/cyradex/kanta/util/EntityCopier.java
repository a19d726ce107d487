/*
 * Builds a new ArrayList holding each entity's clone() result in input order; the cast is
 * unchecked, and a null list or null element throws NullPointerException.
 */
package nl.cyradex.kanta.util;

import java.util.ArrayList;
import java.util.List;

import nl.cyradex.kanta.model.KantaEntity;

public class EntityCopier {

	/**
	 * Clones an arraylist of KantaEntities.
	 * 
	 * @param entities
	 * @return ArrayList<T>
	 */
	@SuppressWarnings("unchecked")
	public static <T extends KantaEntity> ArrayList<T> cloneAll(List<? extends T> entities) {
		ArrayList<T> clonedList = new ArrayList<T>();
		for (T e : entities) {
			clonedList.add((T) e.clone());
		}
		return clonedList;
	}
}
