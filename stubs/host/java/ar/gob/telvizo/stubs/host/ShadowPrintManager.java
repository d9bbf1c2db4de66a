package ar.gob.telvizo.stubs.host;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the system's print service behind android.print.PrintManager, which Robolectric
 * lacks. Registered for every Robolectric run in src/test/resources/robolectric.properties.
 * print() queues a job under the name it is handed, with whatever adapter it is handed, and renders
 * nothing; getPrintJobs() answers the jobs queued on that manager.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    @RealObject
    private PrintManager manager;
    private final Map<PrintJobId, PrintJobInfo> jobs = new LinkedHashMap<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        PrintJobInfo info = new PrintJobInfo();
        info.setId(new PrintJobId());
        info.setLabel(printJobName);
        info.setAttributes(attributes);
        info.setCreationTime(System.currentTimeMillis());
        info.setState(PrintJobInfo.STATE_QUEUED);
        jobs.put(info.getId(), info);
        // The adapter is never called here, while the real print spooler drives its layout and
        // write callbacks.
        return job(info);
    }

    @Implementation
    protected List<PrintJob> getPrintJobs() {
        List<PrintJob> queued = new ArrayList<>();
        for (PrintJobInfo info : jobs.values()) {
            queued.add(job(info));
        }
        return queued;
    }

    @Implementation
    protected PrintJobInfo getPrintJobInfo(PrintJobId printJobId) {
        return jobs.containsKey(printJobId) ? new PrintJobInfo(jobs.get(printJobId)) : null;
    }

    private PrintJob job(PrintJobInfo info) {
        return ReflectionHelpers.callConstructor(PrintJob.class,
                ClassParameter.from(PrintJobInfo.class, new PrintJobInfo(info)), ClassParameter.from(PrintManager.class, manager));
    }
}
