/*
 * Callback run after ItemFilter applies new results to the adapter.
 */
package com.selvetec.other;

public interface ResultsListener
{
	void onResultsPublished();
}
