package com.renratro.stub.backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in backend (see StubBackend): the unified accounts it keeps in memory, the
 * tokens it issued, and the codes it "sent" (kept in an outbox instead of a real SMS or email).
 */
public final class Accounts
{
    /** Lifetimes of the tokens this backend issues. */
    public static final long ID_TOKEN_LIFETIME = 60 * 60 * 1000L;
    public static final long REFRESH_TOKEN_LIFETIME = 30 * 24 * 60 * 60 * 1000L;

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> byIdentification = new ConcurrentHashMap<>();
    private static final Map<String, Account> byCustomerId = new ConcurrentHashMap<>();
    private static final Map<String, Token> idTokens = new ConcurrentHashMap<>();
    private static final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> outbox = new ConcurrentHashMap<>();

    private Accounts()
    {
    }

    /** A unified account; {@code data} holds what each part of the backend keeps for it. */
    public static final class Account
    {
        public final String accountId = UUID.randomUUID().toString();
        public final String customerId = UUID.randomUUID().toString();
        public final String reportingId = UUID.randomUUID().toString();
        public final String identification;
        public volatile String password;
        public volatile String phoneNumber;
        public volatile boolean emailVerified;
        /** applicationId to the version it last reported. */
        public final Map<String, String> applications = new ConcurrentHashMap<>();
        public final Map<String, Object> data = new ConcurrentHashMap<>();

        Account(String identification)
        {
            this.identification = identification;
        }
    }

    /** An issued token and when it runs out. */
    public static final class Token
    {
        public final String value = UUID.randomUUID().toString();
        public final Account account;
        public final long expires;

        Token(Account account, long lifetime)
        {
            this.account = account;
            this.expires = System.currentTimeMillis() + lifetime;
        }
    }

    /** Creates an account, or returns null when the identification is taken. */
    public static synchronized Account create(String identification, String password, String phoneNumber)
    {
        if (identification == null || byIdentification.containsKey(identification)) return null;
        Account account = new Account(identification);
        account.password = password;
        account.phoneNumber = phoneNumber;
        byIdentification.put(identification, account);
        byCustomerId.put(account.customerId, account);
        return account;
    }

    public static Account byIdentification(String identification)
    {
        return identification == null ? null : byIdentification.get(identification);
    }

    public static Account byCustomerId(String customerId)
    {
        return customerId == null ? null : byCustomerId.get(customerId);
    }

    /** The account of an unexpired id token, or null. */
    public static Account byIdToken(String idToken)
    {
        return valid(idTokens, idToken);
    }

    /** The account of an unexpired refresh token, or null. */
    public static Account byRefreshToken(String refreshToken)
    {
        return valid(refreshTokens, refreshToken);
    }

    private static Account valid(Map<String, Token> tokens, String value)
    {
        Token token = value == null ? null : tokens.get(value);
        return token != null && token.expires > System.currentTimeMillis() ? token.account : null;
    }

    public static Token issueIdToken(Account account)
    {
        Token token = new Token(account, ID_TOKEN_LIFETIME);
        idTokens.put(token.value, token);
        return token;
    }

    public static Token issueRefreshToken(Account account)
    {
        Token token = new Token(account, REFRESH_TOKEN_LIFETIME);
        refreshTokens.put(token.value, token);
        return token;
    }

    /**
     * Sends a new code to a phone number (five digits, as the app's code boxes take) or email
     * address (six digits), into the outbox.
     */
    public static String sendCode(String to)
    {
        String code = to.contains("@") ? String.format("%06d", random.nextInt(1000000)) : String.format("%05d", random.nextInt(100000));
        outbox.put(to, code);
        return code;
    }

    /** The last code sent to an address and not yet used, or null. */
    public static String sentCode(String to)
    {
        return to == null ? null : outbox.get(to);
    }

    /** Checks a code against the one sent to the address; a matching code is used up. */
    public static boolean useCode(String to, Object code)
    {
        return to != null && code != null && outbox.remove(to, String.valueOf(code));
    }
}
