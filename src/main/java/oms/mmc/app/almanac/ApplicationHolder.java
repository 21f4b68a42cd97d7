/*
 * Holds one instance, created when the class loads, that keeps the AlmanacApplication set at the
 * start of its onCreate. getApplication returns null before that.
 */
package oms.mmc.app.almanac;

public class ApplicationHolder {
    private static ApplicationHolder instance = new ApplicationHolder();

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        return instance;
    }

    private AlmanacApplication application;

    public void setApplication(AlmanacApplication application) {
        this.application = application;
    }

    public AlmanacApplication getApplication() {
        return application;
    }
}
