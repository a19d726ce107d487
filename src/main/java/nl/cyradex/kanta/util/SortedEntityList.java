/*
 * Keeps entities in a SortedList ordered by the caller's callback, alongside a map from entity id
 * to the stored instance. The map lets put and remove find the stored item for an id even when the
 * caller passes a different object. put, remove, removeAt, addAll and clear keep the list and map
 * in step; changes made directly through getList bypass the map.
 */
package nl.cyradex.kanta.util;

import android.support.v7.util.SortedList;

import java.util.Collection;
import java.util.HashMap;

import nl.cyradex.kanta.model.KantaEntity;

public class SortedEntityList<T extends KantaEntity> {

	private SortedList<T> entities;
	private HashMap<String, T> entityMap;

	public SortedEntityList(Class clazz, SortedList.Callback<T> callback) {
		this.entities = new SortedList<T>(clazz, callback);
		this.entityMap = new HashMap<String, T>();
	}

	public void put(T entity) {
		T existingEntityInMap = this.entityMap.get(entity.getEntityId());
		// A clone is stored, so later changes to the caller's object do not alter the item the
		// list has sorted.
		T entityCopy = (T) entity.clone();
		if (existingEntityInMap == null) {
			this.entities.add(entityCopy);
		}
		else {
			// Replace the existing copy in place while it is still in the list
			int position = this.entities.indexOf(existingEntityInMap);
			// If the stored copy is no longer found in the list, the new copy is added instead.
			if (position != SortedList.INVALID_POSITION) {
				this.entities.updateItemAt(position, entityCopy);
			}
			else {
				this.entities.add(entityCopy);
			}
		}
		this.entityMap.put(entity.getEntityId(), entityCopy);
	}

	public void remove(T entity) {
		T entityInMap = this.entityMap.get(entity.getEntityId());
		if (entityInMap != null) {
			this.entities.remove(entityInMap);
			this.entityMap.remove(entity.getEntityId());
		}
	}

	public void removeAt(int index) {
		T entity = this.entities.removeItemAt(index);
		this.entityMap.remove(entity.getEntityId());
	}

	/**
	 * Unlike put, this stores the caller's objects, not clones. For duplicate ids the map keeps
	 * the last one.
	 */
	public void addAll(Collection<T> collection) {
		this.entities.addAll(collection);
		for (T entity : collection) {
			this.entityMap.put(entity.getEntityId(), entity);
		}
	}

	public void clear() {
		this.entities.clear();
		this.entityMap.clear();
	}

	public SortedList<T> getList() {
		return this.entities;
	}

	public int size() {
		return this.entities.size();
	}

	public T getAt(int position) {
		return this.entities.get(position);
	}

}
