/*
 * Reversibly scrambles text with XOR masks and Base64. encrypt XORs its two joined arguments with
 * a random mask drawn from privateKey, then XORs the result again with the raw picks. It prefixes
 * the picks XORed with the padded first argument. decode halves the text, undoes each layer and
 * checks the prefix, so decode(a, encrypt(a, b)) returns b.
 */
package com.callera.mred;

import it.sauronsoftware.base64.Base64;

import java.util.Random;

public class MRED {

	private static final char privateKey[] = 
			"~\u0444\u0438\u043dQa5\u6240a]<.g\u3092,\u0db1\u0dcf0\u0db8#\u0dba [\uc9c0\uace0\u57ce \uc788$^($#[\u63017\u062e\u0635\u0436\u0430\u0eb0\u0ec0\u5e02\u0e88\u0ebb\u0ec9\u049b\u0441\u044b\u064a\u0635I\u556ah\u3063h*Love\u556a\u3066\u3044You\u556a.\u0632\u0645;\u0629&\u0644\u062a8|\u0645\u307e\u0da7 \u0d94bcd\u6f2b?\u6b65\u0db6\u0dda\u0dc11\u0d9a\u0dca*\u0dad\u0dd2\u0db8345a\u5475\u5475wq@\u0dad\u0dca \u0d9a\u0dd2\u0dbb\u0dd3\u0db8\u0da7\u0c2b\u0c3f2\u0e82\u0ec9\u0eb2\u0e9e\u0eb2\u4f60\u0eae\u0eb1\u0e81\u59b9\u0e97\u0ec8\u0eb2\u0e99\u0c28\u0c4d\u0c28\u0c3f\u0c37\u0c4d6xzv^mn".toCharArray();
	
	public static String encrypt( String sInputS , String sInputKey ){
		String sInput = sInputS + sInputKey;
		int inputLen =sInput.length();//标清大小
		char [] sIndex = new char [ inputLen ];//用来随机找Key值/标清大小
		Random random = new Random();//得到随机数
		int privateKeyLen = privateKey.length;//随机范围
		
		
		//		创建足够长度的Key
		String sFIndex = "";
		// Every position draws a new random index, so equal inputs encrypt differently. The pick
		// is shifted by inputLen, down at even and up at odd positions: with inputLen 5, a pick of
		// code 97 becomes 92 at i=0 and 102 at i=1.
		for(int i=0;i<inputLen;i++){//个数
			int index = random.nextInt(privateKeyLen);//随机找index
			if(i%2==0){
				sIndex[i]=(char) (privateKey[index]-inputLen);//存放
			}else{
				sIndex[i]=(char) (privateKey[index]+inputLen);
			}
			sFIndex += String.valueOf( privateKey[index] );
		}
		String sOutput = bitcode(sInput.toCharArray(), sIndex);
		
		char sFIndexCharArr[] = sFIndex.toCharArray();
		sOutput = bitcode( sOutput.toCharArray(), sFIndexCharArr );
		
//		整一个Key来加密
		int keyLen = sInputKey.length();
		String sOutputKey = sInputS;
		for(int i=0;i<keyLen;i++){
			if(i%2==0){
				sOutputKey += "*";
			}else{
				sOutputKey += "$";
			}
		}
		// The mask here is the first argument plus one pad character per character of the second,
		// so it has inputLen characters and both halves of the Base64 payload are the same length.
		String outputFinal = bitcode( sFIndexCharArr , sOutputKey.toCharArray() );
		return Base64.encode( outputFinal+sOutput, "UTF-8" );
	}
	
	public static String decode( String sInputKey , String sInput ){
		String sTemp = Base64.decode( sInput, "UTF-8" );
		String s1=sTemp.substring( 0, sTemp.length()/2 );
		String s2=sTemp.substring( sTemp.length()/2 , sTemp.length() );
		
		
		// Half the decoded length is the original combined length. Padding sInputKey to that
		// length rebuilds exactly the mask encrypt used when its first argument was the same
		// string.
		int keyLen = sTemp.length()/2 - sInputKey.length();
		String sOutputKey = sInputKey ;
		for(int i=0;i<keyLen;i++){
			if(i%2==0){
				sOutputKey += "*";
			}else{
				sOutputKey += "$";
			}
		}
		String sOutput1 = bitcode( s1.toCharArray() , sOutputKey.toCharArray() );
		String sOutput2 = bitcode( s2.toCharArray() , sOutput1.toCharArray() );
		
//		创建足够长度的Key
		int inputLen =sOutput1.length();//标清大小
		char [] sIndex = new char [ inputLen ];//用来随机找Key值/标清大小
		
		// Applies encrypt's shift by inputLen (minus at even, plus at odd positions) to the
		// recovered picks to rebuild sIndex.
		for(int i=0;i<inputLen;i++){
			if(i%2==0){
				sIndex[i]=(char) (sOutput1.charAt(i)-inputLen);
			}else{
				sIndex[i]=(char) (sOutput1.charAt(i)+inputLen);
			}
		}
		sOutput1 = bitcode( sOutput2.toCharArray() , sIndex );
		// A different key leaves unmatched characters here, which yields null rather than text.
		if( sOutput1.startsWith(sInputKey) ){//结果与key吻合
			return sOutput1.substring( sInputKey.length() );
		}else{
			return null;
		}
	}
	 /** 
     * 伪装算法,对一个字符数组进行掩饰和还原 
     *  
     * @param cBc 掩码字符数组
     * @param cIn 输入字符数组
     * @return 按位异或后的字符串
     */  
    private static String bitcode(char[] cBc, char[] cIn) {  
        // The output takes cIn's length and reads cBc at every index, so cBc must be at least that
        // long. XORing twice with one mask restores the input, which decode relies on.
        char[] cOut = new char[cIn.length];  
        if (cOut != null) {  
            for (int i = 0; i < cIn.length; i++) {  
                cOut[i] = (char) (cIn[i] ^ cBc[i]);  
            }  
            return new String(cOut);  
        } else {  
            System.out.println("申请内存失败");  
            System.exit(1);  
        }  
        return null;  
    }
}
