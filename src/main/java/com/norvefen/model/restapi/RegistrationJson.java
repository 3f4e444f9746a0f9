/*
 * Models the user registration call: Request carries the sign-up form and createParams flattens it
 * into fourteen name/value pairs, while Response carries a status and a message.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class RegistrationJson {
    public static final transient String API = "/api/user/register";

    public RegistrationJson() {
    }

    public static class Request {
        public String app_code;
        public String fullname;
        public String birth_date;
        public String phone;
        public String email;
        public String address;
        public String city;
        public String province;
        /**
         * passcode and passcode_confirm are both sent as given; nothing in this class checks that
         * they match.
         */
        public String passcode;
        public String passcode_confirm;
        public String gender;
        public String security_question;
        public String security_answer;
        public String referral_phone;

        public Request() {
        }

        /**
         * Each pair's name matches its field name exactly, and the list keeps declaration order. A
         * null field still yields a pair with a null value. The raw Pair construction gives
         * unchecked conversions, but every value is a String.
         */
        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("app_code", this.app_code));
            params.add(new Pair("fullname", this.fullname));
            params.add(new Pair("birth_date", this.birth_date));
            params.add(new Pair("phone", this.phone));
            params.add(new Pair("email", this.email));
            params.add(new Pair("address", this.address));
            params.add(new Pair("city", this.city));
            params.add(new Pair("province", this.province));
            params.add(new Pair("passcode", this.passcode));
            params.add(new Pair("passcode_confirm", this.passcode_confirm));
            params.add(new Pair("gender", this.gender));
            params.add(new Pair("security_question", this.security_question));
            params.add(new Pair("security_answer", this.security_answer));
            params.add(new Pair("referral_phone", this.referral_phone));
            return params;
        }
    }

    public static class Response {
        public String status;
        public String message;

        public Response() {
        }
    }
}
