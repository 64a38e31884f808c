package com.ibm.repository.integration.core.publish;

import com.ibm.repository.integration.core.utils.Messages;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * This is a singleton class designed to collect all IStatus information
 * and generate a complete IStatus to the end user that explains the publish
 * of the solution.
 */
public class PublishLog {
	
	/** Copyright statement string */
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	private ArrayList<IStatus> statusList;

	/**
	 * One log is shared by every caller. Statuses from earlier publishes remain until clear() is
	 * called.
	 */
	private static PublishLog log;

	/**
	 * Singleton Constructor
	 * 
	 * @return PublishLog instance
	 */
	public static PublishLog getInstance(){   
		if(log==null){   
			log=new PublishLog();   
		}   
		return log;   
	}

	private PublishLog() {
		statusList = new ArrayList<IStatus>();
	}

	/**
	 * Clear the log. This needs to be called at the beginning of the
	 * publish process. The log catches all of the IStatus info and
	 * condenses it to a single IStatus which is reported to the user.
	 */
	public void clear() {
		statusList.clear();
	}

	/**
	 * Adds the publishes IStatus to the log
	 * @param status - The IStatus that is added to the log
	 */
	public void addStatus(IStatus status) {
		statusList.add(status);
	}

	/**
	 * Returns all of the statuses in a single IStatus
	 * 
	 * @return IStatus containing all stati that have been set for this publish
	 */
	public MultiStatus getStatus() {
		String message = Messages.PublishLogMessageInfo;
		// Starting at OK means an empty log, or one holding only OK or INFO statuses, keeps the
		// info message. A cancel status does not hide errors or warnings logged with it.
		int maxSeverity = IStatus.OK;
		Iterator<IStatus> s = statusList.iterator();
		while (s.hasNext()) {
			int severity = s.next().getSeverity();
			if (severity > maxSeverity && severity != IStatus.CANCEL) {
				maxSeverity = severity;
			}
		}
		
		// Only ERROR and WARNING change the message; every other maximum keeps the info text.
		if (maxSeverity == IStatus.ERROR) {
			message = Messages.PublishLogMessage;
		} else if (maxSeverity == IStatus.WARNING) {
			message = Messages.PublishLogMessageWarning;
		}

		// The children are copied into a new array, so statuses added later do not appear in the
		// returned MultiStatus. MultiStatus takes its own severity from these children.
		return new MultiStatus("com.ibm.repository.integration.core", 0, statusList.toArray(new IStatus[statusList.size()]), //$NON-NLS-1$
				message, null);
	}
}
