/*
 * Gson target that walks the nested response data.assumeRoleResponse.credentials down to the
 * temporary key id, key secret and security token. A level missing from the JSON comes back null
 * from its getter, so each step must be checked before the next.
 */
package com.zenvetia.doctor.bean;

/**
 * OSS临时授权账号(STS)
 */
public class GetSTSAccountBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private AssumeRoleResponseBean assumeRoleResponse;

        public AssumeRoleResponseBean getAssumeRoleResponse() {
            return assumeRoleResponse;
        }
    }

    public static class AssumeRoleResponseBean {
        private CredentialsBean credentials;

        public CredentialsBean getCredentials() {
            return credentials;
        }
    }

    public static class CredentialsBean {
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }
    }
}
