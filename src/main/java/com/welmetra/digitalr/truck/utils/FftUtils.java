package com.welmetra.digitalr.truck.utils;

public final class FftUtils {
	
	public static boolean isPowerOfTwo(int n) {
        // Zero is rejected explicitly. For example 8 & 7 = 0, but 6 & 5 = 4.
        return n != 0 && (n & (n - 1)) == 0;
    }
	
	/**
	 * [a,b,c,d] becomes [c,d,a,b]. For odd n the last slot stays 0.
	 */
	public static float[] swapHalves(float[] v) {
		int n = v.length;
		float[] result = new float[n];
		
		for (int i = 0; i < n / 2; i++){
			result[i] = v[i+n/2];
			result[i+n/2] = v[i];
		}
		
		return result;
	}	
	
	/**
	 * Rebuilds a conjugate-symmetric spectrum from the first n/2 bins so the inverse is real. n
	 * must be a power of two of at least 2.
	 */
	public static float[] inverseRealPart(Complex[] a){
		
		int n = a.length;
		Complex[] ai = new Complex[n];
		
		float[] result = new float[n];

		for (int i = 0; i < n / 2; i++)
			ai[i] = a[i];

		// Bin n/2 has no partner in the input. It takes the magnitude of bin n/2 − 1 with that
		// bin's real sign, and is kept real.
		ai[n / 2] = new Complex(a[n / 2 - 1].getMagnitude()*Math.signum(a[n / 2 - 1].Re), 0);

		// Here n − i is below n/2, so that slot is already filled.
		for (int i = n / 2 + 1; i < n; i++)
			ai[i] = ai[n - i].getConjugate();

		// Direction 1 is the scaled inverse and divides by n.
		ai = FftUtils.fft(ai, 1);

		for (int i = 0; i < n; i++)
			result[i] = ai[i].Re;
		
		return result;
	}
	
	//calculates the two-dimensional transform matrix, assumes a real only input
	public static Complex[] transformRealMatrix(float[] realImage, int rows, int cols, int direction) {		
		Complex[] complexImage = new Complex[rows * cols];
			
		for (int i = 0; i < rows * cols; i++) 
			complexImage[i] = new Complex(realImage[i], 0);
				
		return transformMatrix(complexImage, rows, cols, direction);
	}
	
	//Computes the fast Fourier transform, or inverse FFT 
	public static Complex[] fft(Complex[] input, int direction){
		return fftScaled(input, direction, 1.0f);
	}
	
	/**
	 * n must be a power of two up to 65536, since the bit count comes from the lowest set bit. For
	 * direction > 0 every output is divided by n·scaling; otherwise there is no scaling. input is
	 * left unchanged.
	 */
	public static Complex[] fftScaled(Complex[] input, int direction, float scaling)
	{	
		int n = input.length;
		float[] real = new float[n];
		float[] imag = new float[n];
		Complex[] result = new Complex[n];
		
		float c, s, t1, t2;
		float arg = direction * 2.0f * (float) Math.PI;
		
		// Bit reversing (unshuffle the input samples first for FFT)
		byte numOfBits = lowestSetBitIndex(n); 
		int k = 0, j = 0;
		
		// Example for n = 8 (3 bits): index 1 (001) goes to 4 (100), and index 3 (011) goes to 6
		// (110).
		for (int i = 0; i < n; i++){
			k = reverseBits(i, numOfBits);
			real[k] = input[i].Re;
			imag[k] = input[i].Im;
		}
		
		int bsize = 1;
		float wr = 1;
		float wi = 0;
				
		for (int bnum = 2; bnum <= n; bnum *= 2) { //working on blocks of data on each run
			bsize = bnum / 2;
			
			// With θ = arg/bnum, s = 2·sin²(θ/2) = 1 − cos θ and c = sin θ. Using 1 − cos avoids
			// cancellation for small θ.
			c = (float) Math.sin(0.5*(arg / bnum));
			s = 2*c*c;
			c = (float) Math.sin(arg / bnum);
			
			for (int b = 0; b < n; b += bnum){ //compute each block
				
				wr = 1;
				wi = 0;
				
				//loop over the first half of the block
				for (int c0 = 0, cd = b; c0 < bsize; c0++, cd++){ 	//compute each data pair
					
					j = cd + bsize;
					t1 = wr*real[j] - wi*imag[j];
					t2 = wr*imag[j] + wi*real[j];
					
					real[j] = (real[cd] - t1);
					imag[j] = (imag[cd] - t2);
					real[cd] += t1;
					imag[cd] += t2;
					
					//advance w(r+i)
					t1 = s * wr + c * wi;
					// Together with t1 this rotates w by θ: wr·cos θ − wi·sin θ and wi·cos θ +
					// wr·sin θ.
					wi -= s * wi - c * wr;
					wr -= t1;
					   
				}
			}
		}
		
		if (direction > 0) {
			for (int i = 0; i < n; i++){
				result[i] = new Complex(real[i] / (n * scaling), imag[i] / (n * scaling));
			}   
		}
		else {
			for (int i = 0; i < n; i++){
				result[i] = new Complex(real[i], imag[i]);
			}
		}
		
		return result;
	}
	
	//transforms a row-major matrix; combines column transforms directly if the size is not a power of two
	public static Complex[] transformMatrix(Complex[] image, int rows, int columns, int direction) {
		int size = rows * columns;
		Complex[] result = null;
		
		if (isPowerOfTwo(size)) {
			//transform the whole data at once
			result = fft(image, direction);	
		} else {
			// Both branches give the length-size transform of the flattened array. Here it is
			// split into columns strided sub-sequences of length rows (rows must be a power of
			// two). Each is transformed and then merged with twiddles. Scaling by columns makes
			// the total divisor size, matching fft. cInput is reused across columns.
			Complex[] cInput = new Complex[rows];
					
			Complex[][] temp = new Complex[columns][];
			
			result = new Complex[size];		
					
			//transform component-wise
			for (int c = 0; c < columns; c ++) {
				for (int r = 0; r < rows; r ++)
					cInput[r] = image[r * columns + c];
					
				temp[c] = fftScaled(cInput, direction, columns);
			}
			
			for (int r = 0; r < rows; r ++) {
				for (int c = 0; c < columns; c ++) {
					// Example with rows 4 and columns 3: destIndex 9 reads bin 9 mod 4 = 1 of each
					// column transform, i.e. temp[c1][1].
					int destIndex = c * rows + r;
					result[destIndex] = new Complex(0, 0);
					
					for (int c1 = 0; c1 < columns; c1 ++) {
						double phi = 2 * Math.PI * c1 * destIndex / size;
						double cos = Math.cos(phi);
						double sin = Math.sin(phi) * direction;
						    
						result[destIndex].Re += temp[c1][r].Re * cos - temp[c1][r].Im * sin; 
						result[destIndex].Im += temp[c1][r].Re * sin + temp[c1][r].Im * cos;
					}
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * Returns log2(n) for powers of two, and 0 when no bit up to 16 is set.
	 */
	private static byte lowestSetBitIndex(int n) {
		
		for (byte i = 0; i <= 16; i++){ //max supported block size for the custom FFT implementation is 65536
			
			if (((int) Math.pow(2, i) & n) != 0) 
				return i;
		}
		
		return 0;
	}
	
	private static int reverseBits(int index, byte numOfBits) {
		
		int i, rev = 0;
		
		for (i = 0; i < numOfBits; i++) {
			rev = (rev << 1) | (index & 1);
			index >>= 1;
		}

		return rev;
	}
	
}
