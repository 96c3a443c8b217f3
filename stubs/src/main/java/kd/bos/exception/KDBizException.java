/* Stand-in for the host platform's business exception, which carries an error code. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    private final ErrorCode errorCode;

    /** An exception of code "500" with that message. */
    public KDBizException(String message) {
        this(null, new ErrorCode("500", message));
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
