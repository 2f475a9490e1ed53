/*
 * Checks LayeredNet's forward pass against hand-worked logistic values. It also checks that
 * backpropagation from fixed weights learns AND and OR without a hidden layer and XOR with one,
 * and that random weights stay in their bounds.
 */
package nnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LayeredNetTest {
	
	/**
	 * The third input is always 1 and acts as a bias, since the net has no bias term.
	 */
	static final float[][] INPUTS = {{0,0,1},{0,1,1},{1,0,1},{1,1,1}};
	
	/**
	 * Setzt jedes Gewicht auf einen festen, unregelmaessigen Wert.
	 */
	private static void setWeights(LayeredNet net) {
		// sin(3i+7j) gives reproducible, uneven weights in [-1,1].
		for(int i=0;i<net.neuronCount();i++)
			for(int j=0;j<net.neuronCount();j++)
				net.setWeight(i,j,(float)Math.sin(3*i+7*j));
	}
	
	private static void learn(LayeredNet net,float[][] targets,int passes) {
		// Each step passes the net's current output for the same input, as backpropagate expects.
		// Results are accepted within 0.3 of the target.
		for(int p=0;p<passes;p++)
			for(int k=0;k<INPUTS.length;k++)
				net.backpropagate(INPUTS[k],targets[k],net.output(INPUTS[k]),0.5f);
		for(int k=0;k<INPUTS.length;k++) {
			float[] out = net.output(INPUTS[k]);
			for(int o=0;o<out.length;o++)
				assertEquals(targets[k][o],out[o],0.3f);
		}
	}
	
	@Test
	public void twoLayerNetWeighsFromEachNeuronIntoTheNextLayerAndLearnsAndAndOr() {
		LayeredNet net = new LayeredNet(5,new int[] {3,2});
		assertEquals(0,net.hiddenNeurons().length);
		// Output neuron 3 sums 2*1 - 1*1 = 1, so it gives the logistic of 1. Neuron 4 keeps
		// all-zero weights, sums 0 and gives 0.5.
		net.setWeight(0,3,2f);
		net.setWeight(1,3,-1f);
		assertEquals(1/(1+Math.exp(-1)),net.output(new float[] {1,1,0})[0],1e-6);
		assertEquals(0.5f,net.output(new float[] {1,1,0})[1],1e-6);
		setWeights(net);
		// The first output column is AND and the second is OR.
		learn(net,new float[][] {{0,0},{0,1},{0,1},{1,1}},2000);
	}
	
	@Test
	public void hiddenLayerLetsTheNetLearnXor() {
		// XOR cannot be separated by one layer of logistic units, so the three hidden neurons are
		// what make it learnable.
		LayeredNet net = new LayeredNet(7,new int[] {3,3,1});
		assertEquals(3,net.hiddenNeurons().length);
		setWeights(net);
		learn(net,new float[][] {{0},{1},{1},{0}},5000);
	}
	
	@Test
	public void randomWeightsStayWithinTheirBounds() {
		LayeredNet net = new LayeredNet(19,new int[] {10,9});
		net.randomlyInitWeights(-2f,2f);
		boolean differ = false;
		for(int i=0;i<19;i++)
			for(int j=0;j<19;j++) {
				assertTrue(Math.abs(net.getWeight(i,j))<=2f);
				// At least one weight must differ from the others, which rules out a constant
				// fill.
				differ |= net.getWeight(i,j)!=net.getWeight(0,10);
			}
		assertTrue(differ);
	}
}
