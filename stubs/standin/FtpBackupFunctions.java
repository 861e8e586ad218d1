package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the provider's FTP-backup management (JSON, on the contract chosen with choose_order,
 * kept in its "_ftp_backup" entry): its quotas, its main accounts (volumes) and their additional
 * accounts. A new contract has one main account with one additional account; field errors come
 * back in errors.params (field -> "1").
 */
public class FtpBackupFunctions {
    public static final int MAIN_MAX = 2, CO_MAX = 3, SPACE_MB = 25000;
    static final String HOST = "backup.standin.test";

    public static class Account {
        public String id, username, password, dir = "/", rsync = "0", sshKey = "", webdav = "0";
        public final Account main;
        public final List<Account> co = new ArrayList<>();

        Account(String id, String username, String password, Account main) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.main = main;
        }
    }

    public static class Backup {
        public final List<Account> volumes = new ArrayList<>();
        int next = 1;

        int coUsed() {
            int used = 0;
            for (Account volume : volumes) used += volume.co.size();
            return used;
        }

        public Account find(String id) {
            for (Account volume : volumes) {
                if (volume.id.equals(id)) return volume;
                for (Account co : volume.co) if (co.id.equals(id)) return co;
            }
            return null;
        }

        boolean taken(String username, Account except) {
            for (Account volume : volumes) {
                if (volume != except && volume.username.equals(username)) return true;
                for (Account co : volume.co) if (co != except && co.username.equals(username)) return true;
            }
            return false;
        }
    }

    static void register(StandIn server) {
        server.json("show_kc2_customer_ftp_backup_management", StandIn.CUSTOMER, call -> {
            Backup backup = backup(call);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("feature_main_accounts_free", String.valueOf(MAIN_MAX - backup.volumes.size()));
            answer.put("feature_main_accounts_max", String.valueOf(MAIN_MAX));
            answer.put("feature_main_accounts_used", String.valueOf(backup.volumes.size()));
            answer.put("feature_co_accounts_max", String.valueOf(CO_MAX));
            answer.put("feature_co_accounts_used", String.valueOf(backup.coUsed()));
            answer.put("feature_space_max", String.valueOf(SPACE_MB));
            answer.put("feature_space_used", String.valueOf(100 * (backup.volumes.size() + backup.coUsed())));
            answer.put("server", HOST);
            answer.put("feature_rsync", "1");
            answer.put("rsync_server", "rsync." + HOST);
            answer.put("feature_webdav", "1");
            answer.put("webdav_server", "https://webdav." + HOST);
            answer.put("feature_cifs", "0");
            answer.put("cifs_server", "");
            answer.put("webinterface", "https://web." + HOST);
            List<Object> volumes = new ArrayList<>();
            for (Account volume : backup.volumes) volumes.add(map("id", volume.id, "username", volume.username));
            if (!volumes.isEmpty()) answer.put("volumes", volumes);
            return answer;
        });

        server.json("kc2_customer_ftp_backup_management_get_accounts", StandIn.CUSTOMER, call -> {
            Backup backup = backup(call);
            Account volume = volume(backup, call.param("id"));
            List<Object> accounts = new ArrayList<>();
            accounts.add(row(volume));
            for (Account co : volume.co) accounts.add(row(co));
            Map<String, Object> answer = map("feature_co_accounts_free", String.valueOf(CO_MAX - backup.coUsed()));
            answer.put("accounts", accounts);
            return answer;
        });

        server.json("kc2_customer_ftp_backup_management_get_create_main_account_form", StandIn.CUSTOMER, call -> {
            Backup backup = backup(call);
            if (backup.volumes.size() >= MAIN_MAX) throw new StandIn.Fault("1010", "No main account left");
            return map("create_main_account", map("username", mainName(call, backup), "password", newPassword()));
        });

        server.json("kc2_customer_ftp_backup_management_create_main_account", StandIn.CUSTOMER, call -> {
            Backup backup = backup(call);
            if (backup.volumes.size() >= MAIN_MAX) throw new StandIn.Fault("1010", "No main account left");
            checkFields(call, null, backup);
            Account volume = new Account(String.valueOf(backup.next), mainName(call, backup), call.param("password"), null);
            backup.next++;
            backup.volumes.add(volume);
            return new StandIn.Reply("Main account " + volume.username + " created", map("id", volume.id));
        });

        server.json("kc2_customer_ftp_backup_management_get_create_co_account_form", StandIn.CUSTOMER, call -> {
            Account volume = volume(backup(call), call.param("id"));
            return map("create_co_account", map("username_main", volume.username,
                    "username", volume.username + "-" + (volume.co.size() + 1), "password", newPassword(), "dir", "/"));
        });

        server.json("kc2_customer_ftp_backup_management_create_co_account", StandIn.CUSTOMER, call -> {
            Backup backup = backup(call);
            Account volume = volume(backup, call.param("id"));
            if (backup.coUsed() >= CO_MAX) throw new StandIn.Fault("1010", "No additional account left");
            checkFields(call, null, backup);
            Account co = new Account(String.valueOf(backup.next), call.param("username"), call.param("password"), volume);
            co.dir = call.param("dir");
            backup.next++;
            volume.co.add(co);
            return new StandIn.Reply("Account " + co.username + " created", map("id", co.id));
        });

        server.json("kc2_customer_ftp_backup_management_get_edit_account_form", StandIn.CUSTOMER, call -> {
            Account account = account(backup(call), call.param("id"));
            Map<String, Object> form = map("main", account.main == null ? "1" : "0", "username", account.username);
            form.put("password", account.password);
            if (account.main != null) form.put("dir", account.dir);
            // the contract has rsync and WebDAV but no CIFS, so the form offers no CIFS switch
            form.put("rsync_access", account.rsync);
            form.put("ssh_key", account.sshKey);
            form.put("webdav_access", account.webdav);
            return map("edit_account", form);
        });

        server.json("kc2_customer_ftp_backup_management_edit_account", StandIn.CUSTOMER, call -> {
            Backup backup = backup(call);
            Account account = account(backup, call.param("id"));
            if (call.params.containsKey("cifs_access")) throw new StandIn.Fault("1011", "CIFS is not part of this contract");
            checkFields(call, account, backup);
            if (account.main != null && call.param("username") != null) account.username = call.param("username");
            if (account.main != null && call.param("dir") != null) account.dir = call.param("dir");
            account.password = call.param("password");
            if (call.param("rsync_access") != null) account.rsync = call.param("rsync_access");
            if (call.param("ssh_key") != null) account.sshKey = call.param("ssh_key");
            if (call.param("webdav_access") != null) account.webdav = call.param("webdav_access");
            return new StandIn.Reply("Account " + account.username + " saved", null);
        });

        server.json("kc2_customer_ftp_backup_management_delete_account", StandIn.CUSTOMER, call -> {
            Account account = account(backup(call), call.param("id"));
            if (account.main == null) throw new StandIn.Fault("1012", "A main account cannot be deleted");
            account.main.co.remove(account);
            return new StandIn.Reply("Account " + account.username + " deleted", null);
        });
    }

    /** The FTP backup of the contract chosen in this session; a new one has one main account. */
    static Backup backup(StandIn.Call call) throws StandIn.Fault {
        Map<String, Object> order = ContractFunctions.chosen(call);
        if (!"30".equals(order.get("pg_id"))) throw new StandIn.Fault("1016", "The contract has no FTP backup");
        return (Backup) order.computeIfAbsent("_ftp_backup", key -> {
            Backup backup = new Backup();
            Account volume = new Account("1", "bk" + order.get("ord_no") + "-1", newPassword(), null);
            Account co = new Account("2", volume.username + "-1", newPassword(), volume);
            co.dir = "/web";
            volume.co.add(co);
            backup.volumes.add(volume);
            backup.next = 3;
            return backup;
        });
    }

    static Account account(Backup backup, String id) throws StandIn.Fault {
        Account account = id == null ? null : backup.find(id);
        if (account == null) throw new StandIn.Fault("1014", "Account not found");
        return account;
    }

    static Account volume(Backup backup, String id) throws StandIn.Fault {
        Account account = account(backup, id);
        if (account.main != null) throw new StandIn.Fault("1014", "Account not found");
        return account;
    }

    static String mainName(StandIn.Call call, Backup backup) {
        return "bk" + call.session.data.get("ord_no") + "-" + backup.next;
    }

    /** Rejects with errors.params set for each field that is sent and not valid. */
    static void checkFields(StandIn.Call call, Account account, Backup backup) throws StandIn.Fault {
        Map<String, Object> params = new LinkedHashMap<>();
        String username = call.param("username"), password = call.param("password"), dir = call.param("dir");
        String sshKey = call.param("ssh_key");
        if (call.params.containsKey("username")
                && (username == null || !username.matches("[a-z0-9-]{3,32}") || backup.taken(username, account))) {
            params.put("username", "1");
        }
        if (password == null || password.length() < 8 || !password.matches(".*[0-9].*") || !password.matches(".*[A-Za-z].*")) {
            params.put("password", "1");
        }
        if (call.params.containsKey("dir") && (dir == null || !dir.startsWith("/"))) params.put("dir", "1");
        if ("1".equals(call.param("rsync_access")) && sshKey != null && !sshKey.isEmpty() && !sshKey.startsWith("ssh-")) {
            params.put("ssh_key", "1");
        }
        if (!params.isEmpty()) throw new StandIn.Fault("1015", "Please check the marked field", map("errors", map("params", params)));
    }

    static Map<String, Object> row(Account account) {
        Map<String, Object> row = map("id", account.id, "username", account.username);
        row.put("password", account.password);
        row.put("server", account.main == null ? HOST : "");
        row.put("dir", account.main == null ? "" : account.dir);
        row.put("status", "1");
        row.put("main", account.main == null ? "1" : "0");
        return row;
    }

    static String newPassword() {
        return "Pw" + UUID.randomUUID().toString().replace("-", "").substring(0, 8) + "7";
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
