/*
 * Stand-in for the medical-insurance front end (/medical/getPsnInfo), posted JSON by infno:
 * 9001 sign-in issues a sign_no; 1101 finds an insured person by cert no and name in
 * stubs/hosts/stubs/medical-data.json (base info and insurance records); 2201 registers an
 * outpatient visit of a known psn_no for a valid sign_no and returns a new mdtrt_id ("MDFE…").
 * Failures answer a non-zero infcode with err_msg.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MedicalHost implements HttpHandler {

    private static final Set<String> SIGN_NOS = ConcurrentHashMap.newKeySet();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());
    private static JSONArray persons;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        answer.put("infcode", 0);
        answer.put("output", serve(request, answer));
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject serve(JSONObject request, JSONObject answer) throws IOException {
        String infno = request.getString("infno");
        JSONObject output = new JSONObject();
        // Any request gets a new sign_no without any check of the operator, whereas the real 9001
        // sign-in checks the operator who signs in.
        if ("9001".equals(infno)) {
            String signNo = "SN" + SEQ.incrementAndGet();
            SIGN_NOS.add(signNo);
            JSONObject signinoutb = new JSONObject();
            signinoutb.put("sign_no", signNo);
            output.put("signinoutb", signinoutb);
            return output;
        }
        JSONObject data = request.getJSONObject("input") == null ? null : request.getJSONObject("input").getJSONObject("data");
        if ("1101".equals(infno) && data != null) {
            // Only the cert number and the name are matched, and mdtrt_cert_type is never read.
            // The real front end reads the certificate number according to that type.
            JSONObject person = person("certno", data.getString("mdtrt_cert_no"));
            if (person != null && person.getString("psn_name").equals(data.getString("psn_name"))) {
                JSONObject baseinfo = person.clone();
                output.put("insuinfo", baseinfo.remove("insuinfo"));
                output.put("baseinfo", baseinfo);
                return output;
            }
            return fail(answer, "未查询到人员信息: " + data.getString("psn_name"));
        }
        if ("2201".equals(infno) && data != null) {
            if (!SIGN_NOS.contains(request.getString("sign_no"))) {
                return fail(answer, "签到编号无效: " + request.getString("sign_no"));
            }
            if (person("psn_no", data.getString("psn_no")) == null) {
                return fail(answer, "未查询到人员信息: " + data.getString("psn_no"));
            }
            JSONObject visit = new JSONObject();
            visit.put("mdtrt_id", "MDFE" + SEQ.incrementAndGet());
            visit.put("psn_no", data.getString("psn_no"));
            visit.put("ipt_otp_no", data.getString("ipt_otp_no"));
            output.put("data", visit);
            return output;
        }
        return fail(answer, "不支持的交易: " + infno);
    }

    private static JSONObject fail(JSONObject answer, String message) {
        answer.put("infcode", -1);
        answer.put("err_msg", message);
        return null;
    }

    private static JSONObject person(String key, String value) throws IOException {
        for (Object item : persons()) {
            if (((JSONObject) item).getString(key).equals(value)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static synchronized JSONArray persons() throws IOException {
        if (persons == null) {
            persons = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/hosts/stubs/medical-data.json")), StandardCharsets.UTF_8)).getJSONArray("persons");
        }
        return persons;
    }
}
