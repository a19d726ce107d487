package nl.cyradex.kanta.util;

import java.util.ArrayList;
import java.util.List;

import nl.cyradex.kanta.model.KantaEntity;

public class EntityCopier {

	/**
	 * Clones an arraylist of KantaEntities.
	 * 
	 * @param entities
	 * @return ArrayList<? extends KantaEntity>
	 */
	public static ArrayList<? extends KantaEntity> cloneAll(List<? extends KantaEntity> entities) {
		// Returns a new list holding each element's clone() in the same order. A null list or a
		// null element throws.
		ArrayList<KantaEntity> clonedList = new ArrayList<KantaEntity>();
		for (KantaEntity e : entities) {
			clonedList.add(e.clone());
		}
		return clonedList;
	}
}
