package ar.gob.telvizo.mobile.android.rootdetection.utils.roottools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants.*;

/**
 * Asks for a root shell and checks which user it runs as.
 */
public class RootTools {

    /**
     * Exit code of a shell that answered; the failure codes are the negative ones in Constants.
     */
    private static final int SHELL_STARTED = 1;
    /**
     * Each command needs its own line end, or the shell never reads it as complete and never runs
     * it.
     */
    private static final String LINE_END = "\n";

    /**
     * True only when su opens a shell whose id output shows the root uid. False when there is no
     * su, when su refuses, when the shell does not answer within Constants.commandTimeout, and on
     * any other failure: it never throws. It blocks the calling thread, for up to that time-out
     * plus COMMAND_WAIT_TO_FINISH_TIMEOUT for the id command.
     */
    public static boolean isAccessGiven() {
        Process shell = null;
        try {
            // stderr is merged so an unread error stream can never block the shell.
            shell = new ProcessBuilder(decode(su)).redirectErrorStream(true).start();
            ShellOutputReader output = new ShellOutputReader(shell, decode(started), decode(uid0));
            output.start();

            Writer input = new OutputStreamWriter(shell.getOutputStream(), Constants.DEFAULT_ENCODING);
            // The marker comes back only from a running shell, that is, once root was granted.
            input.write(decode(echo_started) + LINE_END);
            input.flush();
            // Throws TimeoutException when neither the marker nor the end of output came in time,
            // and AccessDeniedException when output ended first. Both reach the catch below, so
            // the id command is never sent.
            output.awaitShell(Constants.commandTimeout);

            input.write(decode(id) + LINE_END);
            // Closing its input ends the shell once the command has run.
            input.close();
            // join returns after the time-out even if the reader is still running. The result is
            // then whatever fields it has seen so far, and destroy() in finally ends its blocked
            // read.
            output.join(Constants.COMMAND_WAIT_TO_FINISH_TIMEOUT);
            return output.rootUidSeen();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the InterruptedException cleared, so the caller can
            // still see it.
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception e) {
            // Includes a missing su (IOException), AccessDeniedException and TimeoutException.
            return false;
        } finally {
            if (shell != null) {
                // Runs on every path, so a shell still waiting or stuck is not left running after
                // the check.
                shell.destroy();
            }
        }
    }

    /**
     * Reads the shell's output on its own thread: first up to the started marker, then the id
     * command's output, whose space-separated fields are searched for the root uid.
     */
    private static final class ShellOutputReader extends Thread {

        private final Process mShell;
        private final String mStartedMarker;
        private final String mRootUid;
        /**
         * Counted down at most once: settle is only reached while mExitCode still holds the
         * default.
         */
        private final CountDownLatch mShellSettled = new CountDownLatch(1);
        /**
         * Volatile because both fields are written on the reader thread and read on the caller's
         * thread.
         */
        private volatile int mExitCode = Constants.DEFAULT_EXIT_CODE;
        private volatile boolean mRootUidSeen;

        /**
         * The strings are decoded by the caller: inside a Thread subclass, names inherited from
         * Thread would take precedence over the statically imported constants.
         */
        ShellOutputReader(Process shell, String startedMarker, String rootUid) {
            super(Constants.THREAD_2_ID);
            // A shell that never answers must not keep the app's process alive.
            setDaemon(true);
            mShell = shell;
            // Trimmed to match the trimmed lines it is compared with in run().
            mStartedMarker = startedMarker.trim();
            // Locale.ROOT keeps the case folding the same on every device locale, for example
            // Turkish.
            mRootUid = rootUid.toLowerCase(Locale.ROOT);
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(mShell.getInputStream(), Constants.DEFAULT_ENCODING));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (mExitCode == Constants.DEFAULT_EXIT_CODE) {
                        // Anything su prints before the marker is skipped.
                        if (line.trim().equals(mStartedMarker)) {
                            settle(SHELL_STARTED);
                        }
                    } else {
                        // Case-insensitive substring match within each space-separated field of
                        // the id output.
                        for (String field : line.split(Constants.SPACE_SEPARATOR)) {
                            if (field.toLowerCase(Locale.ROOT).contains(mRootUid)) {
                                mRootUidSeen = true;
                            }
                        }
                    }
                }
            } catch (IOException ignored) {
                // destroy() closes the stream under a blocked read; the exit code below tells
                // whether the shell had started.
            }
            // Output that ends before the marker means su refused or ran no shell.
            if (mExitCode == Constants.DEFAULT_EXIT_CODE) {
                settle(Constants.WORKER_EXCEPTION_CODE);
            }
        }

        /**
         * The code is written before the count-down, so awaitShell reads the new code once it is
         * released.
         */
        private void settle(int exitCode) {
            mExitCode = exitCode;
            mShellSettled.countDown();
        }

        /**
         * Waits up to timeout ms for the shell to answer or to end.
         */
        void awaitShell(long timeout) throws InterruptedException, TimeoutException, AccessDeniedException {
            // The boolean result is ignored: a time-out shows as the exit code still being the
            // default.
            mShellSettled.await(timeout, TimeUnit.MILLISECONDS);
            int exitCode = mExitCode;
            if (exitCode == Constants.DEFAULT_EXIT_CODE) {
                throw new TimeoutException();
            }
            if (exitCode == Constants.WORKER_EXCEPTION_CODE) {
                throw new AccessDeniedException();
            }
        }

        boolean rootUidSeen() {
            return mRootUidSeen;
        }
    }
}
