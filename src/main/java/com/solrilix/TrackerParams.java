/*
 * Bundles one tracker's contact details with its monitor settings; both start null.
 */
package com.solrilix;

import com.solrilix.data.ContactsInfo;
import com.solrilix.data.MonitorInfo;

public class TrackerParams{
	
    ContactsInfo           contactsInfo = null;
    MonitorInfo          monitorInfo = null;
    
}
