package nl.cyradex.kanta.util;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.callback.Task;

public class ParticipantSearch {
	
	private static final ExecutorService executor = Executors.newFixedThreadPool(1);
	
	private ArrayList<Participant> allParticipants;
	private ArrayList<Participant> filteredParticipants;
	
	private MergeTask searchTask;
	private String tag = "KANTA " + getClass().getSimpleName();
	
	public ParticipantSearch(ArrayList<Participant> allParticipants) {
		this.allParticipants = allParticipants;
		// Both fields point to the same list until filterByName or a merge replaces
		// filteredParticipants.
		this.filteredParticipants = allParticipants;
	}
	
	public ArrayList<Participant> getFilteredParticipants() {
		return filteredParticipants;
	}

	public void filterByName(final String filter) {
		filteredParticipants = new ArrayList<Participant>(Collections2.filter(allParticipants, new Predicate<Participant>() {
			@Override
			public boolean apply(Participant input) {
				// The match is a case-insensitive substring test, so an empty filter keeps every
				// participant.
				return input.getDisplayName().toLowerCase().contains(filter.toLowerCase());
			}
		}));
	}
	
	public void search(ArrayList<? extends Participant> participants, Task callback) {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the callback of a
		// superseded search is not run.
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		
		SearchParams mergeTaskParams = new SearchParams().withCallback(callback).withParticipants(participants);
		searchTask = new MergeTask();
		searchTask.execute(mergeTaskParams);
	}

	/**
	 * Merges the two participant-lists, into one sorted list.
	 * If participants with the same ID exist, only one of them is kept.
	 * 
	 * @param participants the participants to merge into the filtered list
	 * @return the merged list, or null when merging failed
	 */
	private ArrayList<Participant> mergeResults(ArrayList<? extends Participant> participants) {
		ArrayList<Participant> result = null;
		try {
			result = new ArrayList<Participant>(filteredParticipants);
			result.addAll(participants);
			
			final ArrayList<Participant> mergedDoubleParticipants = new ArrayList<Participant>();

			// The result is ordered by sortable name. Entries that share an ID are then compared in
			// sorted order and one is marked for removal. If the first is an address-book
			// participant, the second is dropped. Otherwise the first is dropped.
			Collections.sort(result, new Comparator<Participant>() {
				@Override
				public int compare(Participant participant1, Participant participant2) {
					return participant1.getSortableName().compareTo(participant2.getSortableName());
				}
			});
			
			HashMap<Object, Participant> keptById = new HashMap<Object, Participant>();
			for (Participant participant : result) {
				Object id = participant.getParticipantId();
				Participant earlier = keptById.get(id);
				if (earlier == null) {
					keptById.put(id, participant);
				} else if (earlier.getParticipantType() == ParticipantType.ADDRESSBOOK_PARTICIPANT) {
					mergedDoubleParticipants.add(participant);
				} else {
					mergedDoubleParticipants.add(earlier);
					keptById.put(id, participant);
				}
			}
			
			result.removeAll(mergedDoubleParticipants);
		} catch (Exception e) {
			ErrorLogger.logError(tag, "Error while merging search results: ", e);
			result = null;
		}
		return result;
	}
	
	private class MergeTask extends AsyncTask<SearchParams, Void, Void> {
		
		private Task callback;
		private ArrayList<Participant> merged;
		
		@Override
		protected Void doInBackground(SearchParams... params) {
			return mergeInBackground(params);
		}
		
		/**
		 * This runs on the AsyncTask worker thread; filteredParticipants is replaced in
		 * onPostExecute. Read the list only after the callback fires.
		 */
		protected Void mergeInBackground(SearchParams... params) {
			if (params.length > 0) {
				SearchParams param = params[0];				
				callback = param.getCallback();
				ArrayList<? extends Participant> searchedParticipants = param.getParticipants();
				
				merged = mergeResults(searchedParticipants);
			} else {
				Log.d(tag, "No mergeTaskParams provided");
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (merged != null) {
				filteredParticipants = merged;
			}
			notifyCallback(result);
		}

		protected void notifyCallback(Void result) {
			callback.perform();
		}
	}
	
	private class SearchParams {
		private ArrayList<? extends Participant> participants;
		private Task callback;
		
		public ArrayList<? extends Participant> getParticipants() {
			return participants;
		}

		public SearchParams withParticipants(ArrayList<? extends Participant> participants) {
			this.participants = participants;
			return this;
		}

		public Task getCallback() {
			return callback;
		}

		public SearchParams withCallback(Task callback) {
			this.callback = callback;
			return this;
		}
	}
}
