-- Server-side token store used by com.velsalin.mobile.security.TokenStore.
-- CREATED holds the text "yyyy-MM-dd HH:mm:ss" that TokenStore.insert writes.
CREATE TABLE E_VAULT (
    MOBILE  VARCHAR(20)  NOT NULL,
    TOKEN   VARCHAR(255) NOT NULL,
    CREATED VARCHAR(19)  NOT NULL
);
