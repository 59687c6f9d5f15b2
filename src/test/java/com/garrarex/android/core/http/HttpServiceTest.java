/*
 * Drives UserModule, PerformanceModule and AddressModule against the local API server that
 * ServerTestCase starts. It checks the order of listener callbacks, the password check at login,
 * the filtering and paging of the performance list, and the address add, change, list and delete
 * cycle. Each call goes through send, which hands a fresh Answer to the module and runs the main
 * looper until that listener has seen onFinish. Later steps reuse ids from earlier answers, so the
 * steps in a test must keep their order.
 */
package com.garrarex.android.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garrarex.android.ServerTestCase;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Address;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.User;
import com.garrarex.android.module.AddressModule;
import com.garrarex.android.module.PerformanceModule;
import com.garrarex.android.module.UserModule;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The rules the screens rest on, through the app's own modules and HTTP layer against the API stand-in.
 */
public class HttpServiceTest extends ServerTestCase {

    /** Records what the HTTP layer hands a listener, in order. */
    static class Answer extends ApiHttpListener {
        /**
         * Callback names in arrival order; tests compare the whole list, so an extra or missing
         * callback fails them.
         */
        final List<String> calls = new ArrayList<>();
        ApiResponse response;
        HttpError error;

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onSuccess(ApiResponse response) {
            calls.add("success");
            this.response = response;
        }

        @Override
        public void onFailure(HttpError error) {
            calls.add("failure");
            this.error = error;
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }

        /**
         * Runs the main looper through waitFor until onFinish is recorded, and fails once
         * waitFor's 30-second limit passes.
         */
        Answer await() {
            waitFor(() -> calls.contains("finish"));
            return this;
        }
    }

    /** Sends through the module and waits for the answer. */
    private static Answer send(java.util.function.Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        return answer.await();
    }

    @Test
    public void loginChecksThePassword() {
        // This account's password is 123456: the first login succeeds, and the second, with the
        // digits reversed, fails with code 400.
        Answer ok = send(a -> UserModule.login("13800000001", "123456", a));
        assertEquals(List.of("start", "success", "finish"), ok.calls);
        User user = ok.response.convert(User.class);
        assertEquals("token-zhangsan", user.getAuthToken());
        assertNotNull(user.getLogToken());

        Answer wrong = send(a -> UserModule.login("13800000001", "654321", a));
        assertEquals(List.of("start", "failure", "finish"), wrong.calls);
        assertEquals(400, wrong.error.getCode());
        assertEquals("密码错误", wrong.error.getMessage());
    }

    /**
     * Converts the success body to a list of Performance; if the request failed, response stays
     * null and this line throws a NullPointerException.
     */
    private List<Performance> performances(String[] district, int page, int per, String[] dates, String kind,
                                           String genre) {
        return send(a -> PerformanceModule.getPerformanceList(district, page, per, null, dates, kind, genre, a))
                .response.convert(new TypeToken<List<Performance>>() {}.getType());
    }

    @Test
    public void performanceListIsFilteredAndPaged() {
        // Two districts combined with kind and genre filters: only performances 102 and 106 match.
        List<Performance> rock = performances(new String[]{"北京", "上海"}, 1, 10, null, "演唱会", "摇滚");
        Set<String> ids = new HashSet<>();
        for (Performance p : rock) ids.add(p.getId());
        assertEquals(Set.of("102", "106"), ids);

        List<Performance> first = performances(new String[]{"全国"}, 1, 5, null, null, null);
        List<Performance> third = performances(new String[]{"全国"}, 3, 5, null, null, null);
        // With 5 per page, page 1 is full and page 3 holds the last 2, so the nationwide list has
        // 12 entries.
        assertEquals(5, first.size());
        assertEquals(2, third.size());

        // Formatting in GMT+8 keeps the date string independent of the test machine's time zone;
        // the date ten days ahead matches performances 103 and 106.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String in10Days = day.format(new Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000));
        ids.clear();
        for (Performance p : performances(null, 1, 10, new String[]{in10Days}, null, null)) ids.add(p.getId());
        assertEquals(Set.of("103", "106"), ids);
    }

    private List<Address> addresses() {
        return send(AddressModule::getAddress).response.convert(new TypeToken<List<Address>>() {}.getType());
    }

    @Test
    public void addressIsAddedChangedListedAndDeleted() {
        // Counts the user's addresses before adding, so the check does not depend on how many were
        // seeded.
        loginAs("13800000002");
        int before = addresses().size();
        send(a -> AddressModule.postAddress("广东省", "广州市", "天河区", "李四", "13800000002", "体育西路 1 号",
                "510000", a));
        List<Address> added = addresses();
        assertEquals(before + 1, added.size());
        // The new address is taken as the last in the list; its id feeds the change, fetch and
        // delete calls below.
        Address address = added.get(added.size() - 1);
        assertEquals("天河区", address.getDistrict());

        send(a -> AddressModule.modifyUserAddress("广东省", "广州市", "越秀区", address.getId(), "李四",
                "13800000002", "北京路 2 号", "510030", a));
        assertEquals("越秀区", send(a -> AddressModule.getUserChoiceAddress(address.getId(), a))
                .response.convert(Address.class).getDistrict());

        send(a -> AddressModule.deleteUserChoiceAddress(address.getId(), a));
        assertEquals(before, addresses().size());
    }

    @Test
    public void requestWithoutListenerStillReachesTheServer() {
        loginAs("13800000003");
        // With a null listener there is no onFinish to wait for, so the test polls the server's
        // stored addresses until the new street appears, holding the state lock like the other
        // reads of server.state().
        AddressModule.postAddress("上海市", "上海市", "徐汇区", "王五", "13800000003", "漕溪北路 3 号", "200030", null);
        waitFor(() -> {
            synchronized (server.state()) {
                return server.state().addresses.toString().contains("漕溪北路 3 号");
            }
        });
    }
}
