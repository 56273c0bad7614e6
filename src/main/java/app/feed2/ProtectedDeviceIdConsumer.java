/*
 * Links a CountDownLatch to the outcome of a protected-device-id request. Type 0 treats the
 * argument as the response: it stores the id in preferences under "protectedDeviceId", copies it
 * into AuthSession.cachedUserId, and releases the latch. Any other type logs the argument as a
 * Throwable and releases the latch. The `q` callback also releases it.
 */
package app.feed2;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.network.ProtectedDeviceIdResponse;

import e8.v0_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public final class ProtectedDeviceIdConsumer implements ye.b_2, m6.a_2 {

    public final int type;
    /**
     * Counted down once for each call to d or q; with a count of 1, the first outcome releases the
     * waiting thread, and later countdowns have no effect once the count reaches zero.
     */
    public final CountDownLatch latch;

    public ProtectedDeviceIdConsumer(CountDownLatch latch, int type) {
        this.type = type;
        this.latch = latch;
    }

    @Override
    public void d(Object o) {
        switch (type) {
            case 0: {
                // Получен protectedDeviceId — сохранение и кеширование
                CountDownLatch countDown = latch;
                ProtectedDeviceIdResponse data = (ProtectedDeviceIdResponse) o;
                pa.a_2.b_2 editor = new pa.a_2(TelvodorApplication.context).edit();
                editor.putString("protectedDeviceId", data.getProtectedDeviceId());
                // The preference write is committed before the latch is released, so a thread
                // resumed by countDown runs after the value has been stored.
                editor.commit();
                AuthSession.cachedUserId = data.getProtectedDeviceId();
                countDown.countDown();
                return;
            }
            default: {
                // Ошибка запроса — логирование и разблокировка latch
                CountDownLatch countDown = latch;
                Throwable throwable = (Throwable) o;
                lf.a_2.a.m(throwable, "Protect Device ID call failed");
                // The latch is released on failure too; without this, a thread awaiting it with no
                // timeout would never resume.
                countDown.countDown();
                return;
            }
        }
    }

    @Override
    public Object q(m6.g_2 task) {
        // Задача завершена — разблокировать latch
        CountDownLatch countDown = latch;
        ExecutorService exec = v0_2.a;
        // Always returns null once the latch has been counted down.
        countDown.countDown();
        return null;
    }
}
