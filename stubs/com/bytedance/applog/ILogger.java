// Stand-in for the attribution SDK (records and logs its calls; no network): logger callback.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
