package kr.co.dalvenor.android.appmanager.appinfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 파일 해시 유틸리티
 *
 * <p>파일에서 해시값을 추출한다<br></p>
 *
 *
 */
public class FileHasher {


    /**
     * Shared instance, created on the first getInstance call.
     */
    private static FileHasher instance = null;


    /**
     * 로거
     */
    private final Logger logger = LoggerFactory.getLogger(FileHasher.class);

    /**
     * 디폴트 생성자
     */
    private FileHasher() { }


    /**
     * 클래스 인스턴스
     */
    public static FileHasher getInstance() {

        if ( instance == null ) {

            // The second null check inside the lock keeps two threads that both saw null from each
            // creating their own instance.
            synchronized (FileHasher.class) {

                if (instance == null) {
                    instance = new FileHasher();
                }
            }
        }

        return instance;
    }

    /**
     * Digest 업데이트
     * @param digest 메시지 다이제스트
     * @param stream 파일 스트림
     */
    private void updateDigest(MessageDigest digest, FileInputStream stream) throws IOException {

        FileChannel inputChannel = null;

        try {
            inputChannel = stream.getChannel();

            long fileSize = stream.available();

            // Maps the file read-only from offset 0 for the length available() reported on the
            // freshly opened stream, so the whole range goes into one digest update.
            MappedByteBuffer sourceBuffer = inputChannel.map(
                    FileChannel.MapMode.READ_ONLY
                    , 0
                    , fileSize
            );

            // digest update
            digest.update(sourceBuffer);

        } catch (Exception ex) {
            // Failures go to the caller, which then returns no digest rather than a partial one.
            throw ex;
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch ( Exception ignored ) {}
            }
        }
    }

    /**
     * byte to Hex String
     * @param byteValue byte array
     * @return Hex string
     */
    public String toHex(byte[] byteValue) {
        // A null array (computeDigest failed) becomes "", so hashFile returns "" rather than null.
        if (byteValue == null)
            return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byteValue.length; i++) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255, which is "ff".
            int v = byteValue[i] & 0xFF;
            // Pads single digits to two characters, e.g. 0x0a gives "0a". A 32-byte SHA-256 digest
            // gives 64 characters.
            sb.append( v < 0x10 ? "0" + Integer.toHexString(v) : Integer.toHexString(v) );
        }

        return sb.toString();
    }

    /**
     * 파일 해시값 계산
     * @param targetFile 대상파일
     * @param hashFunction 해시함수명 (ex. MD5, SHA-1, ...)
     * @return 해시값
     */
    public byte[] computeDigest(File targetFile, String hashFunction) {

        // Stays null when the algorithm name is unknown, the file cannot be opened, or any other
        // step throws.
        byte[] digestResult = null;
        FileInputStream inputStream = null;

        try {
            MessageDigest digest = MessageDigest.getInstance(hashFunction);

            inputStream = new FileInputStream(targetFile);
            this.updateDigest(digest, inputStream);

            digestResult = digest.digest();


        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            if ( inputStream != null ) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {}
            }
        }

        return digestResult;
    }

    /**
     * 파일 해시값 계산
     * @param targetFile 대상파일
     * @param hashFunction 해시함수명 (ex. MD5, SHA-1, ...)
     * @return 파일의 해시값(hex string)
     */
    public String hashFile(File targetFile, String hashFunction) {

        byte[] digestBytes = this.computeDigest(targetFile, hashFunction);

        return this.toHex(digestBytes);

    }

}
